/*
 * Channel names matched by the share parser; two of them require a title.
 */
package com.brivirio.billiard.core.ui.webview

object AppBridgeShareChannel {
    const val WECHAT = "wechat"
    const val MOMENTS = "moments"
    const val COPY_LINK = "copyLink"
}
