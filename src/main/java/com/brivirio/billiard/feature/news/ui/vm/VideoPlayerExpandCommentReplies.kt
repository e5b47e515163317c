/*
 * Loads the first or the next page of replies for one comment through the view model's replies
 * pager, then folds the result into UI state. A page goes to applyReplyPageOutcome. A failure
 * stops the loading marker for that comment and shows a toast, using the error's user-facing
 * message if it has one and a generic failure string if not.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.feature.news.R

internal suspend fun expandCommentRepliesLoad(
    model: VideoPlayerViewModel,
    loadMore: Boolean,
    commentId: String,
    sendEffect: suspend (VideoPlayerUiEffect) -> Unit,
) {
    when (
        val out =
            if (!loadMore) {
                model.repliesPager.loadFirst(commentId)
            } else {
                model.repliesPager.loadNextPage(commentId)
            }
    ) {
        is VideoPlayerRepliesPager.Outcome.Page -> {
            model.applyReplyPageOutcome(commentId, out)
        }
        is VideoPlayerRepliesPager.Outcome.Failed -> {
            model.setState {
                // A failed first page leaves nothing to show, so the comment is collapsed and its
                // paging entry dropped, letting the next expand start again; a failed later page
                // keeps the replies already loaded.
                if (out.isFirstPage) {
                    copy(
                        expandedReplyCommentIds = expandedReplyCommentIds - commentId,
                        replyLoadingCommentIds = replyLoadingCommentIds - commentId,
                        replyPagingByParentId = replyPagingByParentId - commentId,
                    )
                } else {
                    copy(replyLoadingCommentIds = replyLoadingCommentIds - commentId)
                }
            }
            sendEffect(
                out.error.userFacingBizMessageOrNull()
                    ?.let { message -> VideoPlayerUiEffect.ShowToastMessage(message) }
                    ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed),
            )
        }
    }
}
