/*
 * Puts a comment like behind a login gate. Invoking it hands a CommentLikeAction to
 * onRequireLogin, which decides whether it runs; the Boolean result is ignored.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel

internal class CommentLikeRequest(
    private val onRequireLogin: (() -> Unit) -> Boolean,
    private val viewModel: NewsDetailViewModel,
    private val comment: NewsCommentUiItem
) : () -> Unit {

    override fun invoke() {
        onRequireLogin(
            CommentLikeAction(
                viewModel = viewModel,
                comment = comment
            )
        )
    }
}
