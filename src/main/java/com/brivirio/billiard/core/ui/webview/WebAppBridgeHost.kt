package com.brivirio.billiard.core.ui.webview

import android.content.Context

/** What the native side answers to the H5 bridge calls (see [AppBridgeController]). */
interface WebAppBridgeHost {
    fun getLaunchCxt(): AppBridgeResult

    fun openAppCxt(context: Context, request: OpenAppCxtRequest): OpenAppCxtOutcome

    suspend fun shareAppCxt(context: Context, request: ShareAppCxtRequest): AppBridgeResult
}

/** Share request from the page; url and a non-empty thumb are HTTPS. */
data class ShareAppCxtRequest(
    val channel: String,
    val url: String,
    val title: String,
    val desc: String,
    val thumb: String,
)

data class SetNavBarCxtRequest(val visible: Boolean)
