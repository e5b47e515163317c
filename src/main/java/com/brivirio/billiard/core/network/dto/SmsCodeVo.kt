package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 短信验证码返回值
 *
 * 缺失的字段使用默认值：success = false，code = ""。
 */
@Serializable
data class SmsCodeVo(
    val success: Boolean = false,
    val code: String = "",
)
