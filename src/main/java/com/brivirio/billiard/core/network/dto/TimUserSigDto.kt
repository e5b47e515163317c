package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * TIM 用户签名返回体
 */
@Serializable
data class TimUserSigDto(
    val userSig: String = "",
    val expireDate: Long = 0L,
)
