/*
 * Renders the comment row at a given index of a lazy list and wires its like and reply actions to
 * the view model. The reply action also sets the shared input-mode state to true and moves focus
 * to whatever input focusRequester is attached to.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.brivirio.billiard.feature.news.ui.component.NewsCommentItem
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyUiEvent
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyViewModel
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

class CommentReplyItemContent(
    private val items: List<NewsCommentUiItem>,
    private val viewModel: CommentReplyViewModel,
    private val focusRequester: FocusRequester,
    private val isInputMode: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keying remember on viewModel and item rebuilds each lambda only when one of them
        // changes, so unchanged rows pass the same callbacks back into NewsCommentItem.
        val onLikeClick: () -> Unit = remember(viewModel, item) {
            { viewModel.onLikeClick(item.id) }
        }
        // Replying targets this item, switches to input mode and focuses the input field.
        val onReplyClick: () -> Unit = remember(viewModel, item) {
            {
                viewModel.onEvent(CommentReplyUiEvent.ReplyTargetChanged(item))
                isInputMode.value = true
                focusRequester.requestFocus()
            }
        }
        NewsCommentItem(
            comment = item,
            onLikeClick = onLikeClick,
            onReplyClick = onReplyClick,
        )
    }
}
