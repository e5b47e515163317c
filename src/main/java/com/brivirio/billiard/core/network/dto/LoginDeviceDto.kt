package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 单个登录设备（字段均可选，缺省时为空字符串或 false）。
 */
@Serializable
data class LoginDeviceDto(
    val sessionId: String = "",
    val osVersion: String = "",
    val appVersion: String = "",
    val loginTime: String = "",
    val lastRefreshTime: String = "",
    val currentDevice: Boolean = false
)
