/*
 * Renders one comment group of a lazy list by index, reading reply expansion, loading and paging
 * state for the parent's id and turning each user action into a view model event. Reply actions
 * also focus the comment input; long presses store the pressed comment in a shared state holder
 * instead of sending an event.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

private class CommentPanelItemContent(
    private val items: List<CommentGroup>,
    private val state: VideoPlayerUiState,
    private val viewModel: VideoPlayerViewModel,
    private val keyboardController: SoftwareKeyboardController?,
    private val commentFocusRequester: FocusRequester,
    private val longPressCommentState: MutableState<NewsCommentUiItem?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws IndexOutOfBoundsException, so the index must come from
        // this same list.
        val group = items[index]
        val parent = group.parent
        // Null when no reply page exists for this parent, and hasMoreReplies then reads false.
        val replyPaging = state.replyPagingByParentId[parent.id]

        CommentItemWithReplies(
            group = group,
            isExpanded = state.expandedReplyCommentIds.contains(parent.id),
            isLoadingReplies = state.replyLoadingCommentIds.contains(parent.id),
            hasMoreReplies = replyPaging?.hasMore == true,
            onExpandReplies = {
                viewModel.onEvent(VideoPlayerUiEvent.ExpandCommentReplies(parent.id))
            },
            onLoadMoreReplies = {
                viewModel.onEvent(VideoPlayerUiEvent.LoadMoreCommentReplies(parent.id))
            },
            onCollapseReplies = {
                viewModel.onEvent(VideoPlayerUiEvent.CollapseCommentReplies(parent.id))
            },
            onLikeClick = {
                viewModel.onEvent(VideoPlayerUiEvent.ToggleCommentLike(parent.id))
            },
            onReplyClick = {
                viewModel.onEvent(VideoPlayerUiEvent.SetReplyTarget(parent))
                focusCommentInput(commentFocusRequester, keyboardController)
            },
            onReplyLikeClick = { replyId: String ->
                viewModel.onEvent(VideoPlayerUiEvent.ToggleCommentLike(replyId))
            },
            onReplyReplyClick = { reply ->
                viewModel.onEvent(VideoPlayerUiEvent.SetReplyTarget(reply))
                focusCommentInput(commentFocusRequester, keyboardController)
            },
            onLongClick = { comment ->
                longPressCommentState.value = comment
            },
            onReplyLongClick = { reply ->
                longPressCommentState.value = reply
            }
        )
    }
}
