/*
 * Records a comment or reply tied to content and a parent comment; type tells which, and
 * rootComment may embed a NewsComment.
 */
package com.brivirio.billiard.core.data.repository

data class MyRepliedComment(
    val commentId: String,
    val contentId: String,
    val contentTitle: String,
    val parentCommentId: String,
    val type: MyCommentType,
    val replyToNickname: String = "",
    val parentCommentContent: String = "",
    val commentContent: String = "",
    val createTime: String = "",
    val replyId: String = "",
    val rootComment: NewsComment? = null,
)
