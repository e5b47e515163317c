/*
 * Likes one comment when invoked by passing only its id to the view model; the comment is fixed at
 * construction.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel

internal class CommentLikeAction(
    private val viewModel: NewsDetailViewModel,
    private val comment: NewsCommentUiItem
) : () -> Unit {

    override fun invoke() {
        viewModel.onCommentLikeClick(comment.id)
    }

}
