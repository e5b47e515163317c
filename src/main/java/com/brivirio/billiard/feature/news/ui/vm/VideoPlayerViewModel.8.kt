package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.launch

class VideoPlayerViewModel(
    savedStateHandle: SavedStateHandle,
) : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>(initialState = VideoPlayerUiState()) {

    private val repository: DataRepository = GlobalDependencies.requireInitialized().dataRepository
    private var commentDeleting = false

    private val commentLikeCoordinator = LatestDesiredToggleCoordinator<String>()
    private val commentsPagingController: PagedListController<NewsCommentUiItem, String>

    private fun deleteComment(commentId: String) {
        val normalizedCommentId = commentId.trim()
        if (normalizedCommentId.isBlank() || commentDeleting) {
            return
        }
        val targetComment = state.value.comments.firstOrNull { item -> item.id == normalizedCommentId } ?: return
        val currentUserId = currentUserId()
        // Only the signed-in user's own comments can be deleted; a blank user id blocks all
        // deletes.
        if (currentUserId.isBlank() || targetComment.userId != currentUserId) {
            return
        }
        // Only one delete runs at a time; taps while it is in flight are dropped.
        commentDeleting = true
        viewModelScope.launch {
            try {
                when (val result = repository.deleteComment(normalizedCommentId)) {
                    is AppResult.Success -> {
                        sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_comment_deleted))
                        updateCurrentItem { item ->
                            item.copy(commentCount = (item.commentCount - 1).coerceAtLeast(0))
                        }
                        // Drop the reply target if it pointed at the deleted comment.
                        if (state.value.replyTarget?.id == normalizedCommentId) {
                            setState { copy(replyTarget = null) }
                        }
                        // Reload the list rather than removing the row locally.
                        commentsPagingController.refresh()
                    }
                    is AppResult.Failure -> {
                        sendEffect(
                            result.error.userFacingBizMessageOrNull()?.let(VideoPlayerUiEffect::ShowToastMessage)
                                ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_comment_delete_failed)
                        )
                    }
                }
            } finally {
                // Reset in finally so a failed or cancelled request never leaves later deletes
                // blocked.
                commentDeleting = false
            }
        }
    }

    private fun toggleCommentLike(commentId: String) {
        val target = state.value.comments.firstOrNull { item -> item.id == commentId } ?: return
        // The liked state changes in the UI at once, and a request starts only when the
        // coordinator asks for one.
        val decision = commentLikeCoordinator.toggle(commentId = commentId, currentDesired = target.liked)
        setState {
            copy(
                commentsPaging = commentsPaging.copy(
                    items = comments.map { item ->
                        if (item.id == commentId) item.withLikedState(decision.desiredState) else item
                    }
                )
            )
        }
        if (decision.shouldStartRequest) {
            drainCommentLike(commentId)
        }
    }

    // Sends like toggles until the coordinator has no pending desired state left.
    private fun drainCommentLike(commentId: String) {
        viewModelScope.launch {
            while (true) {
                commentLikeCoordinator.expectedRequestState(commentId) ?: break
                // This call flips the like, so the loop may send it again if the user toggled
                // while it was in flight.
                when (val result = repository.toggleCommentLike(commentId)) {
                    is AppResult.Success -> {
                        val decision = commentLikeCoordinator.onSuccess(
                            commentId = commentId,
                            result = result.value,
                        ) ?: break
                        if (!decision.shouldContinue) break
                    }
                    is AppResult.Failure -> {
                        // On failure the row is rolled back to the coordinator's state and
                        // draining stops; null leaves the UI unchanged.
                        val rollbackState = commentLikeCoordinator.onFailure(commentId) ?: break
                        setState {
                            copy(
                                commentsPaging = commentsPaging.copy(
                                    items = comments.map { item ->
                                        if (item.id == commentId) item.withLikedState(rollbackState) else item
                                    }
                                )
                            )
                        }
                        sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_comment_like_failed))
                        break
                    }
                }
            }
        }
    }

}
