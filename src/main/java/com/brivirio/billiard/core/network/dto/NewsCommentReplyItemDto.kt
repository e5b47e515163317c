/*
 * Holds one reply to a news comment in serializable form, with defaults for fields the input
 * omits.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Ids and the liked and favorited flags default to null, so absence stays distinct from false.
 */
@Serializable
data class NewsCommentReplyItemDto(
    val commentId: String? = null,
    val replyId: String? = null,
    val replyUserId: String? = null,
    val replyNickname: String = "",
    val replyAvatarUrl: String = "",
    val content: String = "",
    val createTime: String = "",
    val likeCount: Int = 0,
    val liked: Boolean? = null,
    val favorited: Boolean? = null,
    val targetUserId: String? = null,
    val targetUserNickname: String = "",
    val targetId: String? = null,
    val targetContent: String = ""
)
