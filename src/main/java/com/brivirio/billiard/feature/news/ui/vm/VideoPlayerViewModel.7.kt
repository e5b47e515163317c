package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.text.utf16Length
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import kotlinx.coroutines.launch

class VideoPlayerViewModel(
    private val repository: DataRepository,
    private val repliesPager: VideoPlayerRepliesPager,
    private val commentsPagingController: PagedListController<NewsCommentUiItem, String>,
    initialState: VideoPlayerUiState,
) : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>(initialState = initialState) {

    /** Posts the current draft as a top-level comment, or as a reply when a reply target is set. */
    private fun submitComment() {
        val item = state.value.videos.items.getOrNull(state.value.currentIndex) ?: return
        val newsId = item.id ?: return
        val content = state.value.commentDraft.trim()
        // The draft is trimmed first, so whitespace-only drafts are dropped, and a request already
        // in flight blocks a second submit.
        if (content.isBlank() || state.value.commentSubmitting) return
        // The limit counts UTF-16 units of the trimmed text, so one emoji can count as two.
        if (content.utf16Length() > 300) {
            viewModelScope.launch { sendEffect(VideoPlayerUiEffect.ShowToastRes(com.brivirio.billiard.feature.news.R.string.news_comment_reply_too_long)) }
            return
        }
        if (isNewsPostingMuted(repository)) {
            viewModelScope.launch { sendEffect(VideoPlayerUiEffect.ShowToastRes(com.brivirio.billiard.feature.news.R.string.news_comment_reply_muted)) }
            return
        }

        val replyTarget = state.value.replyTarget
        // Captured before launching because the success path clears replyTarget in state.
        val isTopLevelComment = replyTarget == null
        // A reply to a reply is filed under its root comment, so the root id is the parent;
        // replying to a root comment uses its own id.
        val replyParentId = replyTarget?.let { it.source.parentId ?: it.id }

        viewModelScope.launch {
            setState { it.copy(commentSubmitting = true) }
            try {
                val result = if (replyTarget != null) {
                    // parentCommentId is the thread root, while replyToCommentId and replyToUserId
                    // keep the exact comment being answered.
                    val rootParentId = replyTarget.source.parentId ?: replyTarget.id
                    repository.postNewsReply(
                        newsId = newsId,
                        parentCommentId = rootParentId,
                        content = content,
                        replyToCommentId = replyTarget.id,
                        replyToUserId = replyTarget.userId,
                    )
                } else {
                    repository.postNewsComment(newsId = newsId, content = content)
                }
                when (result) {
                    is AppResult.Success -> {
                        if (isTopLevelComment) {
                            // Only a non-blank String result is reported to analytics; any other
                            // success value skips tracking.
                            val commentContent = (result.value as? String).orEmpty()
                            if (commentContent.isNotBlank()) {
                                // A blank sub-category is reported under the default label.
                                val category = state.value.contentSubCategory.ifBlank { "全部" }
                                UmengTrack.contentComment(contentId = newsId, contentType = "video", category = category, isQualified = commentContent)
                            }
                        }
                        // Replies and top-level comments both raise the video's total comment
                        // count.
                        updateCurrentItem { it.copy(commentCount = it.commentCount + 1) }
                        if (!replyParentId.isNullOrBlank()) {
                            // Dropping the cached reply pages makes the next expand of this parent
                            // reload them, including the new reply.
                            repliesPager.clear(replyParentId)
                        }
                        setState { state0 ->
                            // A reply bumps its parent's reply count and collapses the loaded replies of that parent.
                            val patchedComments = if (!replyParentId.isNullOrBlank()) {
                                state0.comments
                                    .map { item0 ->
                                        if (item0.id == replyParentId) {
                                            item0.copy(replyCount = item0.replyCount + 1)
                                        } else {
                                            item0
                                        }
                                    }
                                    .filterNot { it.source.parentId == replyParentId }
                            } else {
                                state0.comments
                            }
                            state0.copy(
                                commentsPaging = state0.commentsPaging.copy(items = patchedComments),
                                commentDraft = "",
                                commentSubmitting = false,
                                replyTarget = null,
                                expandedReplyCommentIds = if (!replyParentId.isNullOrBlank()) {
                                    state0.expandedReplyCommentIds - replyParentId
                                } else {
                                    state0.expandedReplyCommentIds
                                },
                                replyPagingByParentId = if (!replyParentId.isNullOrBlank()) {
                                    state0.replyPagingByParentId - replyParentId
                                } else {
                                    state0.replyPagingByParentId
                                },
                                langChanged = true,
                            )
                        }

                        sendEffect(VideoPlayerUiEffect.ShowToastRes(com.brivirio.billiard.feature.news.R.string.news_comment_sent))
                        if (isTopLevelComment) {
                            // Only top-level comments request a video refresh.
                            setState { it.copy(refreshVideoToken = true) }
                        }
                        // Runs after the local patch so the reloaded list replaces it.
                        commentsPagingController.refresh()
                    }
                    is AppResult.Failure -> {
                        // The draft and reply target are kept on failure so the user can retry.
                        setState { it.copy(commentSubmitting = false) }
                        val msg = result.error.userFacingBizMessageOrNull()
                        if (msg != null) sendEffect(VideoPlayerUiEffect.ShowToastMessage(msg))
                        else sendEffect(VideoPlayerUiEffect.ShowToastRes(com.brivirio.billiard.feature.news.R.string.news_comment_send_failed))
                    }
                }
            } finally {
                // Clears the submitting flag however the request ends.
                setState { state0 -> if (state0.commentSubmitting) state0.copy(commentSubmitting = false) else state0 }
            }
        }
    }
}
