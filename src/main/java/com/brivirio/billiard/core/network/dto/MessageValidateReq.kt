package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 消息校验请求
 */
@Serializable
data class MessageValidateReq(
    val roomId: String = "",
    val content: String = ""
)
