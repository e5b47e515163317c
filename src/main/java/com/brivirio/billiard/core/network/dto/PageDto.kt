package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 分页响应结构
 */
@Serializable
data class PageDto<T>(
    @SerialName("records") val list: List<T> = emptyList(),
    val total: Long = 0,
    @SerialName("current") val pageNum: Long = 1,
    @SerialName("size") val pageSize: Long = 10,
    val last: Boolean = true
)
