/*
 * Holds injected header values and lambdas, and builds a map of the common request headers from
 * them. A non-blank device id from deviceIdProvider wins over the fixed deviceId, and each call
 * draws a fresh request id.
 */
package com.brivirio.billiard.core.network.interceptor

import java.util.UUID

/**
 * Header 配置（通过构造注入）
 */
data class HeaderConfig(
    val tokenProvider: () -> String? = { null },
    val tokenRefreshProvider: (String?) -> String? = { null },
    val authExpiredNotifier: () -> Unit = {},
    val deviceId: String = "",
    val deviceIdProvider: () -> String = { "" },
    val osVersion: String = "",
    val appVersion: String = "",
    val apiVersion: String = "",
    val grayVersion: String = "",
    val requestIdProvider: () -> String = { UUID.randomUUID().toString() }
) {
    fun snapshotCommonHeaders(includeAuth: Boolean = true): Map<String, String> = buildMap {
        put("X-App-Version", appVersion)
        put("X-Device-Id", deviceIdProvider().ifBlank { deviceId })
        put("X-Gray-Version", grayVersion)
        put("X-OS-Version", osVersion)
        put("X-Request-Id", requestIdProvider())
        if (includeAuth) {
            // Authorization is added only when includeAuth is true and the token is non-null and
            // non-blank.
            tokenProvider()?.takeIf { it.isNotBlank() }?.let { put("Authorization", "Bearer $it") }
        }
    }
}
