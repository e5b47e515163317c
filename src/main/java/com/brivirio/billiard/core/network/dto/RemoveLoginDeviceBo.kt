package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 移除登录设备请求
 */
@Serializable
data class RemoveLoginDeviceBo(
    /** 登录会话 ID */
    val sessionId: String = "",
)
