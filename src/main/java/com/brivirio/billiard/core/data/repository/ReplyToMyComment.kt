package com.brivirio.billiard.core.data.repository

/**
 * 回复我的消息（通知列表项）。
 */
data class ReplyToMyComment(
    val replyId: String,
    val contentId: String,
    val contentTitle: String,
    /** 原评论ID（用户自己发表的评论） */
    val myCommentId: String,
    val myCommentContent: String = "",
    val replyNickname: String = "",
    /** 回复内容 */
    val commentContent: String = "",
    val createTime: String = "",
    val commentId: String = "",
    val rootComment: NewsComment? = null
)
