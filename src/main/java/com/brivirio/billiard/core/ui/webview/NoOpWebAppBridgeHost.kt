/*
 * Serves as a WebAppBridgeHost that does nothing. openAppCxt wraps its error in Failed, so
 * Accepted is never produced, and shareAppCxt returns at once without suspending.
 */
package com.brivirio.billiard.core.ui.webview

import android.content.Context

/**
 * 空实现，所有调用都返回 500 错误。
 */
object NoOpWebAppBridgeHost : WebAppBridgeHost {
    override fun getLaunchCxt(): AppBridgeResult = AppBridgeResult.error(code = 500, msg = "\u6865\u672a\u5c31\u7eea")

    override fun openAppCxt(
        context: Context,
        request: OpenAppCxtRequest,
    ): OpenAppCxtOutcome = OpenAppCxtOutcome.Failed(AppBridgeResult.error(code = 500, msg = "\u6865\u672a\u5c31\u7eea"))

    override suspend fun shareAppCxt(
        context: Context,
        request: ShareAppCxtRequest,
    ): AppBridgeResult = AppBridgeResult.error(code = 500, msg = "\u6865\u672a\u5c31\u7eea")
}
