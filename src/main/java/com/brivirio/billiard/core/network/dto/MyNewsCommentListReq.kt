package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 我的新闻评论列表请求参数
 */
@Serializable
data class MyNewsCommentListReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = ""
)
