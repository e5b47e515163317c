/*
 * Drives the reply-detail screen for one comment. Replies are paged through the shared paged-list
 * base, while a separate composer state holds the pinned parent comment, sort order, draft, reply
 * target and submitting flag. Entering with a new comment id resets everything and reloads, but
 * re-entering the same id only resumes the list. Changing the sort and posting a reply both
 * refresh the list. Like taps update the UI at once, and then a coroutine sends toggle requests
 * until the coordinator reports that nothing more is needed, rolling back on failure.
 */
package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.text.takeUtf16Text
import com.brivirio.billiard.core.common.text.utf16Length
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.paging.PagedListViewModel
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 回复详情页：二级评论列表经 [PagedListViewModel] 分页加载。 */
class CommentReplyViewModel(
    private val repository: DataRepository
) : PagedListViewModel<NewsCommentUiItem, CommentReplyUiEvent, CommentReplyUiEffect>(defaultPageSize = COMMENT_REPLY_PAGE_SIZE) {

    /**
     * Blank until the first Enter event. While blank, loadPage returns an empty page and
     * submitReply returns early.
     */
    private var commentId: String = ""

    /**
     * Kept apart from the paged list state. Its parentComment is shown pinned above the replies
     * and is the default reply target.
     */
    private val _composerState = MutableStateFlow(CommentReplyComposerUiState())
    val composerState: StateFlow<CommentReplyComposerUiState> = _composerState.asStateFlow()

    /**
     * Holds, per comment id, the like state the user last asked for. toggle decides through
     * shouldStartRequest whether a new drain loop is launched.
     */
    private val likeCoordinator = LatestDesiredToggleCoordinator<String>()

    /**
     * Appended pages are merged by comment id, so a reply returned on two pages keeps one row.
     */
    override fun mergePageItems(
        existing: List<NewsCommentUiItem>,
        incoming: List<NewsCommentUiItem>
    ): List<NewsCommentUiItem> = mergeItemsByStableKey(existing, incoming) { it.id }

    override suspend fun loadPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsCommentUiItem>> {
        // With no comment id there is nothing to fetch, so the result is an empty success rather
        // than a failure.
        if (commentId.isBlank()) return AppResult.Success(emptyCommentPage(pageNum, pageSize))
        // The sort is read at load time, which is why SortChanged updates the state before it
        // calls refreshPagedList.
        val sort = _composerState.value.sortType.value
        return when (val result = repository.loadNewsRepliesPage(commentId, pageNum, pageSize, sort)) {
            is AppResult.Success -> {
                // A page may carry the parent comment. It replaces the pinned one, and any pending
                // like intent is reapplied so that server data does not undo a tap still in
                // flight.
                result.value.parentComment?.let { parent ->
                    val pinnedParent = parent.toUiItem().withPendingDesiredLike()
                    _composerState.update { it.copy(parentComment = pinnedParent) }
                }
                // Each reply gets the same pending-like reapplication as the parent.
                AppResult.Success(result.value.page.mapItems { it.toUiItem().withPendingDesiredLike() })
            }
            is AppResult.Failure -> {
                reportResult("replies", "error", commentId)
                result
            }
        }
    }

    override fun onEvent(event: CommentReplyUiEvent) {
        when (event) {
            is CommentReplyUiEvent.Enter -> {
                // The parent passed in the event is shown straight away, before any page arrives.
                val parent = event.parentComment?.toUiItem()?.withPendingDesiredLike()
                if (commentId != event.commentId) {
                    commentId = event.commentId
                    // Pending like intents belong to the previous comment's thread, so they are
                    // dropped.
                    likeCoordinator.clear()
                    _composerState.value = CommentReplyComposerUiState(parentComment = parent)
                    refreshPagedList()
                } else {
                    // The parent from the event is used only when none is set, so a copy already
                    // refreshed by loadPage is not overwritten.
                    if (composerState.value.parentComment == null) {
                        _composerState.update { it.copy(parentComment = parent) }
                    }
                    enterPagedList()
                }
            }
            is CommentReplyUiEvent.SortChanged ->
                if (composerState.value.sortType != event.sortType) {
                    _composerState.update { it.copy(sortType = event.sortType) }
                    refreshPagedList()
                }
            is CommentReplyUiEvent.DraftChanged -> {
                // The draft is clamped to 300 UTF-16 units. For example, pasting 305 units keeps
                // the first 300, the values then differ, and the too-long toast is shown.
                val clampedDraft = event.value.takeUtf16Text(300)
                _composerState.update { it.copy(draft = clampedDraft) }
                if (clampedDraft != event.value) {
                    // sendEffect suspends, so it runs in a coroutine.
                    viewModelScope.launch { sendEffect(CommentReplyUiEffect.ShowToastRes(R.string.news_comment_reply_too_long)) }
                }
            }
            is CommentReplyUiEvent.ReplyTargetChanged ->
                _composerState.update { it.copy(replyTarget = event.target) }
            is CommentReplyUiEvent.Submit -> submitReply(event.newsId)
            CommentReplyUiEvent.LoadMore -> loadMorePagedList()
            CommentReplyUiEvent.RetryInitial -> retryInitialPagedList()
            CommentReplyUiEvent.RetryLoadMore -> retryLoadMorePagedList()
        }
    }

    private fun submitReply(newsId: String) {
        val current = composerState.value
        // An explicit reply target wins over the parent. If both are null, the target id and user
        // id are sent as null.
        val target = current.replyTarget ?: current.parentComment
        val text = current.draft
        // The isSubmitting check stops a second tap from posting twice.
        if (commentId.isBlank() || text.isBlank() || current.isSubmitting) return
        if (text.utf16Length() > 300) {
            viewModelScope.launch { sendEffect(CommentReplyUiEffect.ShowToastRes(R.string.news_comment_reply_too_long)) }
            return
        }
        if (repository.isNewsPostingMuted) {
            viewModelScope.launch { sendEffect(CommentReplyUiEffect.ShowToastRes(R.string.news_comment_reply_muted)) }
            return
        }
        // The id is captured so that reporting uses the comment that was actually posted to, even
        // if Enter changes commentId mid-request.
        val resourceId = commentId
        _composerState.update { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            try {
                when (val result = repository.postNewsReply(newsId, resourceId, text, target?.id, target?.userId)) {
                    is AppResult.Success -> {
                        reportResult("reply", "success", resourceId)
                        // The draft and reply target are cleared only if the user has not edited
                        // the draft during the request. For example, if "hi" is posted and the
                        // text becomes "hi!" before the reply, "hi!" is kept. PostSuccess carries
                        // this flag.
                        val sameDraft = composerState.value.draft == text
                        _composerState.update {
                            it.copy(
                                isSubmitting = false,
                                draft = if (sameDraft) "" else it.draft,
                                replyTarget = if (sameDraft) null else it.replyTarget
                            )
                        }
                        sendEffect(CommentReplyUiEffect.PostSuccess(sameDraft))
                        refreshPagedList()
                    }
                    is AppResult.Failure -> {
                        reportResult("reply", "error", resourceId)
                        _composerState.update { it.copy(isSubmitting = false) }
                        val message = result.error.userFacingBizMessageOrNull()
                        sendEffect(if (message != null) CommentReplyUiEffect.ShowToast(message) else CommentReplyUiEffect.ShowToastRes(R.string.news_operation_failed))
                    }
                }
            } finally {
                // This runs even on cancellation or a thrown exception, so the composer is not
                // left stuck in the submitting state.
                _composerState.update { state ->
                    if (state.isSubmitting) state.copy(isSubmitting = false) else state
                }
            }
        }
    }

    fun onLikeClick(commentId: String) {
        // The comment may be the pinned parent or a list item. An id found in neither is ignored.
        val sourceComment = composerState.value.parentComment?.takeIf { it.id == commentId }
            ?: state.value.items.firstOrNull { it.id == commentId }
            ?: return
        val intent = likeCoordinator.toggle(commentId, sourceComment.liked)
        // This optimistic update is applied to both the list and the pinned parent, because the id
        // may match either.
        setState {
            copy(items = items.map { item -> if (item.id == commentId) item.withLikedState(intent.desiredState) else item })
        }
        _composerState.update { state ->
            state.copy(parentComment = state.parentComment?.let { if (it.id == commentId) it.withLikedState(intent.desiredState) else it })
        }
        if (intent.shouldStartRequest) drainCommentLike(commentId)
    }

    private fun drainCommentLike(commentId: String) {
        viewModelScope.launch {
            // requestState is the liked state this request aims for. It is used to label a failure
            // report. A null result means there is nothing to send.
            var requestState = likeCoordinator.expectedRequestState(commentId) ?: return@launch
            while (true) {
                // result.value is the server's liked state after the toggle. The loop repeats only
                // while onSuccess reports shouldContinue.
                when (val result = repository.toggleCommentLike(commentId)) {
                    is AppResult.Success -> {
                        reportResult(if (result.value) "like" else "unlike", "success", commentId)
                        val next = likeCoordinator.onSuccess(commentId, result.value) ?: return@launch
                        if (!next.shouldContinue) return@launch
                        requestState = likeCoordinator.expectedRequestState(commentId) ?: return@launch
                    }
                    is AppResult.Failure -> {
                        reportResult(if (requestState) "like" else "unlike", "error", commentId)
                        // onFailure supplies the state to restore. A null result ends the loop
                        // without a rollback or toast.
                        val rollback = likeCoordinator.onFailure(commentId) ?: return@launch
                        setState {
                            copy(items = items.map { item -> if (item.id == commentId) item.withLikedState(rollback) else item })
                        }
                        _composerState.update { state ->
                            state.copy(parentComment = state.parentComment?.let { if (it.id == commentId) it.withLikedState(rollback) else it })
                        }
                        sendEffect(CommentReplyUiEffect.ShowToastRes(R.string.news_operation_failed))
                        return@launch
                    }
                }
            }
        }
    }

    /**
     * Applies the user's latest desired like, if one is pending, over the loaded value.
     */
    private fun NewsCommentUiItem.withPendingDesiredLike(): NewsCommentUiItem =
        likeCoordinator.desiredState(id)?.let { withLikedState(it) } ?: this

    private fun reportResult(action: String, result: String, targetId: String, errorCategory: String? = null) {}

    companion object {
        /**
         * The number of replies requested per page.
         */
        private const val COMMENT_REPLY_PAGE_SIZE = 10

        /**
         * Builds the factory that supplies the repository, because the constructor takes an
         * argument.
         */
        fun factory(repository: DataRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer { CommentReplyViewModel(repository) }
            }
    }
}
