/*
 * Renders one comment group of the lazy list for each index. It reads the group's expanded,
 * loading and load-more flags from the UI state by parent comment id. It hands
 * CommentItemWithReplies callbacks that forward to the view model, move focus and the keyboard, or
 * set the shared long-press state.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel

/**
 * 列表内容 lambda — `LazyListScope.items(itemContent = ...)` trailing 参数。
 *
 * 每个 item 渲染一个 [CommentItemWithReplies]，回调内部 delegate 到 viewModel /
 * 触发状态更新。长按弹窗由 [longPressComment] 驱动。
 */
internal class CommentItemContent(
    private val items: List<CommentGroup>,
    private val state: VideoPlayerUiState,
    private val viewModel: VideoPlayerViewModel,
    private val keyboardController: SoftwareKeyboardController?,
    private val commentFocusRequester: FocusRequester,
    private val longPressComment: MutableState<CommentGroup?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * The lazy list calls this for each index, and the index must be within items, or the lookup
     * throws.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val group = items[index]
        // All three lookups use the parent comment id, so one group has a single expanded, loading
        // and paging entry.
        val isExpanded = state.expandedReplyCommentIds.contains(group.parent.id)
        val isLoading = state.replyLoadingCommentIds.contains(group.parent.id)
        val paging = state.replyPagingByParentId[group.parent.id]
        // A missing paging entry gives false, so no load-more row is shown.
        val showMore = paging?.hasMore == true
        // Each callback is remembered with its captured values as keys, so the lambda is rebuilt
        // only when the group or view model changes.
        CommentItemWithReplies(
            group = group,
            isExpanded = isExpanded,
            isLoading = isLoading,
            showLoadMoreReplies = showMore,
            onToggleReplies = remember(viewModel, group) { { viewModel.onToggleReplies(group) } },
            onLoadMoreReplies = remember(viewModel, group) { { viewModel.onLoadMoreReplies(group) } },
            onCollapseReplies = remember(viewModel, group) { { viewModel.onCollapseReplies(group) } },
            onReportComment = remember(viewModel, group) { { viewModel.onReportComment(group) } },
            onReplyToComment = remember(viewModel, group, keyboardController) {
                {
                    viewModel.onReplyToComment(group)
                    // Focus is requested after the view model records the reply target; a null
                    // keyboard controller skips only the show step.
                    commentFocusRequester.requestFocus()
                    keyboardController?.show()
                }
            },
            onClearReplyTarget = remember(viewModel) { { comment -> viewModel.onClearReplyTarget(comment) } },
            onReplySubmitted = remember(viewModel, keyboardController) {
                { reply ->
                    viewModel.onReplySubmitted(reply)
                    // After a reply is submitted, focus and the keyboard go back to the comment
                    // input, as in onReplyToComment.
                    commentFocusRequester.requestFocus()
                    keyboardController?.show()
                }
            },
            onLongPressCommentChanged = remember { { comment -> longPressComment.value = comment } },
            onLongPressCommentDismiss = remember { { _ -> longPressComment.value = null } },
        )
    }
}
