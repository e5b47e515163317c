/*
 * Carries a bridge call's status code, message and data map back to the page. success fixes the
 * code at 200, while error takes any code and always clears data.
 */
package com.brivirio.billiard.core.ui.webview

data class AppBridgeResult(
    val code: Int,
    val msg: String = "",
    val data: Map<String, Any?> = emptyMap(),
) {
    companion object {
        fun success(
            data: Map<String, Any?> = emptyMap(),
            msg: String = "",
        ): AppBridgeResult = AppBridgeResult(code = 200, msg = msg, data = data)

        fun error(
            code: Int,
            msg: String,
        ): AppBridgeResult = AppBridgeResult(code = code, msg = msg, data = emptyMap())
    }
}
