/*
 * Adapts the view model's sort handler into a plain function value, so each sort selection goes
 * straight to onCommentSortChanged.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.CommentSortType
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel

private class CommentSortChangeHandler(private val viewModel: NewsDetailViewModel) : (CommentSortType) -> Unit {
    override fun invoke(sortType: CommentSortType) {
        viewModel.onCommentSortChanged(sortType)
    }
}
