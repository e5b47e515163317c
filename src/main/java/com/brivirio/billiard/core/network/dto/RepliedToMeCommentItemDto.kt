/*
 * Holds one reply record decoded by kotlinx serialization; every field has a default, so missing
 * JSON keys decode to null, zero or empty strings.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * The nested rootComment type must also be serializable for this class to compile.
 */
@Serializable
data class RepliedToMeCommentItemDto(
    val rootComment: NewsCommentItemDto? = null,
    val commentId: String? = null,
    val replyId: String? = null,
    val contentId: String? = null,
    val contentType: Int = 0,
    val contentTitle: String = "",
    val myCommentId: String? = null,
    val myCommentContent: String = "",
    val replyUserId: String? = null,
    val replyNickname: String = "",
    val commentContent: String = "",
    val createTime: String = ""
)
