/*
 * Carries the news and comment ids for opening a comment's replies, plus optional root comment
 * details; blank ids throw IllegalArgumentException on construction.
 */
package com.brivirio.billiard.feature.news.api

/**
 * 资讯评论回复跳转参数（rootComment 为可选的评论详情）。
 */
data class NewsCommentRepliesArgs(
    val newsId: String,
    val commentId: String,
    val rootComment: NewsRootCommentArgs? = null
) {
    init {
        require(newsId.isNotBlank()) { "newsId must not be blank" }
        require(commentId.isNotBlank()) { "commentId must not be blank" }
    }
}
