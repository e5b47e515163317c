package com.brivirio.billiard.core.ui.webview

/** Inbound envelope `{ id, method, data }`. */
data class AppBridgeEnvelope(
    val id: String,
    val method: String,
    val dataJson: String,
)
