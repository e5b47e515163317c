/*
 * Hands the like action for one comment to onRequireLogin as its callback, so a like goes through
 * that function first; the Boolean it returns is discarded.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel

private class GuardedCommentLikeAction(
    private val onRequireLogin: (() -> Unit) -> Boolean,
    private val viewModel: NewsDetailViewModel,
    private val comment: NewsCommentUiItem,
) : () -> Unit {
    override fun invoke() {
        onRequireLogin(CommentLikeClickAction(viewModel, comment))
    }
}
