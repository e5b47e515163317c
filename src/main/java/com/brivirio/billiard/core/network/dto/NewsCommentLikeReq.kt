package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 评论相关 DTO：新闻评论点赞
 */
@Serializable
data class NewsCommentLikeReq(
    @SerialName("commentReplyId")
    val newsCommentId: String = ""
)
