/*
 * Wraps reply navigation for one comment as a no-argument callback, passing the comment's source
 * NewsComment rather than the UI item.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

internal class ReplyNavigationAction(
    private val onNavigateToReply: (NewsComment) -> Unit,
    private val comment: NewsCommentUiItem,
) : () -> Unit {
    override fun invoke() {
        onNavigateToReply(comment.source)
    }
}
