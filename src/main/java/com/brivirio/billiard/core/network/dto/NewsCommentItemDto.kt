/*
 * Holds one news comment decoded from JSON, reading the commentId and createTime keys into
 * newsCommentId and publishTime.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take defaults: null for the ids and liked, empty text, and zero counts.
 */
@Serializable
data class NewsCommentItemDto(
    @SerialName("commentId") val newsCommentId: String? = null,
    val contentId: String? = null,
    val userId: String? = null,
    val nickname: String = "",
    val avatarUrl: String = "",
    val content: String = "",
    @SerialName("createTime") val publishTime: String = "",
    val likeCount: Int = 0,
    val replyCount: Int = 0,
    val liked: Boolean? = null
)
