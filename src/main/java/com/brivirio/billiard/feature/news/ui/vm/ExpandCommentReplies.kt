/*
 * Loads the first or a following page of replies under one comment through the view model's
 * replies pager. A page result is handed to applyReplyPageOutcome; a failure rolls back the reply
 * state for that comment and then shows a toast.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.feature.news.R

internal suspend fun VideoPlayerViewModel.expandCommentRepliesPage(loadMore: Boolean, commentId: String) {
        when (val outcome =
                if (!loadMore) repliesPager.loadFirst(commentId)
                else repliesPager.loadNextPage(commentId)
        ) {
            is VideoPlayerRepliesPager.Outcome.Page -> applyReplyPageOutcome(commentId, outcome)
            is VideoPlayerRepliesPager.Outcome.Failed -> {
                // The pager's isFirstPage flag, not the loadMore argument, decides how much reply
                // state is dropped.
                setState { failedReplyState(outcome, commentId, this) }
                // The toast prefers the error's user-facing business message and falls back to the
                // generic operation-failed string when there is none.
                sendEffect(
                        outcome.error.userFacingBizMessageOrNull()
                                ?.let(VideoPlayerUiEffect::ShowToastMessage)
                                ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed),
                )
            }
        }
    }

// A failed first page collapses the replies entirely; a failed later page only stops the loading indicator.
private fun failedReplyState(
        outcome: VideoPlayerRepliesPager.Outcome.Failed,
        commentId: String,
        state: VideoPlayerUiState,
): VideoPlayerUiState =
        if (outcome.isFirstPage) {
            // Removing the comment from all three collections leaves no expanded, loading or
            // paging entry behind.
            state.copy(
                    expandedReplyCommentIds = state.expandedReplyCommentIds - commentId,
                    replyLoadingCommentIds = state.replyLoadingCommentIds - commentId,
                    replyPagingByParentId = state.replyPagingByParentId - commentId,
            )
        } else {
            state.copy(replyLoadingCommentIds = state.replyLoadingCommentIds - commentId)
        }
