/*
 * Wraps one comment's like click as a no-argument callback that forwards that comment's id to the
 * view model.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel

internal class CommentLikeClickAction(
    private val viewModel: NewsDetailViewModel,
    private val comment: NewsCommentUiItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.onCommentLikeClick(comment.id)
    }
}
