package com.brivirio.billiard.core.ui.screen

/**
 * Document identity used for comparing WebView navigation requests and load results.
 */
internal data class WebDocumentAddress(
    val scheme: String,
    val host: String,
    val port: Int,
    val path: String,
    val query: String?,
)
