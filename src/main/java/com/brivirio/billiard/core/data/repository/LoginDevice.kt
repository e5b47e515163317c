/*
 * Describes one login session; only sessionId and deviceName are required, and currentDevice
 * defaults to false.
 */
package com.brivirio.billiard.core.data.repository

data class LoginDevice(
    val sessionId: String,
    val deviceName: String,
    val appVersion: String = "",
    val loginTime: String = "",
    val lastRefreshTime: String = "",
    val currentDevice: Boolean = false
)
