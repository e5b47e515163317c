/*
 * Hands the reply-navigation action for one comment to onRequireLogin as its callback, so opening
 * a reply goes through that function first; the Boolean it returns is discarded.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

private class GuardedReplyAction(
    private val onRequireLogin: (() -> Unit) -> Boolean,
    private val onNavigateToReply: (NewsComment) -> Unit,
    private val comment: NewsCommentUiItem,
) : () -> Unit {
    override fun invoke() {
        onRequireLogin(ReplyNavigationAction(onNavigateToReply, comment))
    }
}
