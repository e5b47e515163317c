/*
 * Passes a chosen comment sort type on to the view model's sort handler, packaged as a callable
 * callback object.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.CommentSortType
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel

internal class CommentSortHandler(
    private val viewModel: NewsDetailViewModel
) : (CommentSortType) -> Unit {

    override fun invoke(sortType: CommentSortType) {
        viewModel.onCommentSortChanged(sortType)
    }

}
