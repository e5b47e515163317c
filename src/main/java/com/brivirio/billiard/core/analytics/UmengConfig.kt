package com.brivirio.billiard.core.analytics

/**
 * 友盟配置。
 */
data class UmengConfig(
    val appKey: String,
    val channel: String,
    val enabled: Boolean,
    val debugLogging: Boolean,
    val appVersion: String = "",
    val trackLaunchOnEveryForeground: Boolean = true,
)
