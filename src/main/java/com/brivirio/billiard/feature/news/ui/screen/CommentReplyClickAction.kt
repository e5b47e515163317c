/*
 * Wraps a reply click as a no-argument callback that sends the item's source comment to
 * navigation.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

/**
 * 评论回复点击回调：将源评论交给回复页导航回调
 */
internal class CommentReplyClickAction(
    private val onNavigateToReply: (NewsComment) -> Unit,
    private val comment: NewsCommentUiItem
) : Function0<Unit> {

    override fun invoke() {
        // Passes the underlying source comment, not the UI item.
        onNavigateToReply(comment.source)
    }
}
