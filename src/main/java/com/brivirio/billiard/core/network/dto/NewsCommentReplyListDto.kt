package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 新闻评论回复分页列表 + 当前评论信息
 */
@Serializable
data class NewsCommentReplyListDto(
    @SerialName("records")
    val list: List<NewsCommentReplyItemDto> = emptyList(),
    @SerialName("total")
    val total: Long = 0L,
    @SerialName("current")
    val pageNum: Long = 1L,
    @SerialName("size")
    val pageSize: Long = 10L,
    @SerialName("last")
    val last: Boolean = true,
    @SerialName("comment")
    val comment: NewsCommentItemDto? = null
)
