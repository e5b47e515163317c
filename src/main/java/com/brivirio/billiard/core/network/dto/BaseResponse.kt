package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 统一响应包：code 为 200 才算成功
 */
@Serializable
data class BaseResponse<T>(
    val code: Int = -1,
    val msg: String = "",
    val data: T? = null,
) {
    /** 给用户看的错误文案 */
    val displayMessage: String get() = msg
}
