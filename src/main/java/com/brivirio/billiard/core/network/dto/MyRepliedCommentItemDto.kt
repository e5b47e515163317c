/*
 * Holds one reply comment decoded with kotlinx.serialization, carrying its text, parent comment
 * text, root comment and the content it belongs to.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent JSON keys decode to null, 0 or "" instead of failing.
 */
@Serializable
data class MyRepliedCommentItemDto(
    val rootComment: NewsCommentItemDto? = null,
    val commentId: String? = null,
    val contentCommentReplyId: String? = null,
    val contentId: String? = null,
    val contentType: Int = 0,
    val contentTitle: String = "",
    val parentId: String? = null,
    val commentType: Int = 0,
    val replyToNickname: String = "",
    val parentCommentContent: String = "",
    val commentContent: String = "",
    val createTime: String = "",
)
