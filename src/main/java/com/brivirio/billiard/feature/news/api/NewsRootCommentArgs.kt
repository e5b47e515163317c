/*
 * Holds a root comment as an immutable value; the reply-thread fields default to a direct reply
 * with no parent, target nickname or quote.
 */
package com.brivirio.billiard.feature.news.api

/**
 * 打开评论回复页需要的根评论信息。
 */
data class NewsRootCommentArgs(
    val commentId: String,
    val userId: String,
    val nickname: String,
    val avatarUrl: String,
    val content: String,
    val publishTime: String,
    val likeCount: Int,
    val replyCount: Int,
    val liked: Boolean,
    val parentId: String? = null,
    val isDirectReply: Boolean = true,
    val replyToNickname: String? = null,
    val quotedContent: String? = null
) {
    /**
     * A blank id fails construction with IllegalArgumentException.
     */
    init {
        require(commentId.isNotBlank()) { "commentId must not be blank" }
    }
}
