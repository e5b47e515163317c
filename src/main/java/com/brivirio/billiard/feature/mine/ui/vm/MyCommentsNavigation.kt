/*
 * Possible destinations when a comment entry is opened: a news article by id, or a comment's reply
 * thread.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.feature.news.api.NewsRootCommentArgs

sealed interface MyCommentsNavigation {
    data class NewsDetail(
        val newsId: String,
    ) : MyCommentsNavigation

    data class CommentReplies(
        val newsId: String,
        val commentId: String,
        val rootComment: NewsRootCommentArgs? = null,
    ) : MyCommentsNavigation
}
