package com.brivirio.billiard.core.ui.webview

/** The bridge host and the H5 origins allowed to call it; the app installs them at start. */
object WebAppBridgeProvider {
    @Volatile
    var host: WebAppBridgeHost = NoOpWebAppBridgeHost
        private set

    @Volatile
    var allowedOrigins: Set<String> = emptySet()
        private set

    fun install(host: WebAppBridgeHost, allowedOrigins: Set<String>) {
        this.host = host
        this.allowedOrigins = allowedOrigins
    }
}
