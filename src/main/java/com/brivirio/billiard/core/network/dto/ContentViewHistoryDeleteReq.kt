package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 浏览历史删除请求 */
@Serializable
data class ContentViewHistoryDeleteReq(
    val contentIds: List<String> = emptyList()
)
