/*
 * Drives a paged list of comments for one news item, a comment composer, and optimistic comment
 * likes. The paged-list base class calls loadPage and merges each page by stable key. The composer
 * state's sort type goes to the repository and is also reapplied to the mapped items. UI events
 * switch the news id, change the sort, edit and submit the draft, or page the list; a new news id
 * resets the composer and like coordinator before refreshing. A like updates the list at once, and
 * a single coroutine per comment sends requests until the server matches the user's latest choice.
 */
package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.initializer
import com.brivirio.billiard.core.analytics.UmengTrack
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

class NewsCommentViewModel(
    private val repository: DataRepository,
) : PagedListViewModel<NewsCommentUiItem, NewsCommentUiEvent, NewsCommentUiEffect>(
    defaultPageSize = 10,
) {

    /**
     * Empty until the first Enter event; while it is blank, loadPage returns an empty page without
     * calling the repository, and submitComment does nothing.
     */
    private var newsId: String = ""
    private val _composerState = MutableStateFlow(NewsCommentComposerUiState())
    val composerState: StateFlow<NewsCommentComposerUiState> = _composerState.asStateFlow()
    /**
     * Keeps, per comment id, the liked state the user last chose, so pages reloaded mid-request
     * still show the pending choice and only one request loop runs per comment.
     */
    private val likeCoordinator = LatestDesiredToggleCoordinator<String>()

    /**
     * Merging by stableKey stops a comment from appearing twice when it shifts across a page
     * boundary and a later page repeats it.
     */
    override fun mergePageItems(
        existing: List<NewsCommentUiItem>,
        incoming: List<NewsCommentUiItem>,
    ): List<NewsCommentUiItem> = mergeItemsByStableKey(existing, incoming, NewsCommentUiItem::id)

    override suspend fun loadPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsCommentUiItem>> {
        if (newsId.isBlank()) return AppResult.Success(emptyCommentPage(pageNum, pageSize))
        return when (val result = repository.loadNewsCommentsPage(newsId, pageNum, pageSize, composerState.value.sortType.value)) {
            is AppResult.Success -> AppResult.Success(result.value.mapItems { comment ->
                val item = comment.toUiItem()
                // While a like toggle is pending, the coordinator's desired state overrides the
                // server value; with nothing pending it returns null and the item is kept as
                // loaded.
                likeCoordinator.desiredState(item.id)?.let(item::withLikedState) ?: item
            }.withSortedCommentItems(composerState.value.sortType))
            is AppResult.Failure -> {
                // The failure is returned unchanged so the base class can show its error and retry
                // state.
                reportResult("comments", "error", targetId = newsId)
                result
            }
        }
    }

    override fun onEvent(event: NewsCommentUiEvent) {
        when (event) {
            is NewsCommentUiEvent.Enter -> {
                // Re-entering the same news item keeps the list and draft; only a different id
                // clears likes and the composer and reloads from the first page.
                if (newsId != event.newsId) {
                    newsId = event.newsId
                    likeCoordinator.clear()
                    _composerState.value = NewsCommentComposerUiState()
                    refreshPagedList()
                } else {
                    enterPagedList()
                }
            }
            is NewsCommentUiEvent.SortChanged -> if (composerState.value.sortType != event.sortType) {
                _composerState.update { it.copy(sortType = event.sortType) }
                refreshPagedList()
            }
            is NewsCommentUiEvent.DraftChanged -> {
                // The draft is cut to 300 UTF-16 units, so pasting 320 units keeps the first 300
                // and shows the too-long toast.
                val limited = event.value.takeUtf16Text(300)
                _composerState.update { it.copy(draft = limited) }
                if (limited != event.value) {
                    viewModelScope.launch { sendEffect(NewsCommentUiEffect.ShowToastRes(R.string.news_comment_reply_too_long)) }
                }
            }
            NewsCommentUiEvent.Submit -> submitComment()
            NewsCommentUiEvent.LoadMore -> loadMorePagedList()
            NewsCommentUiEvent.RetryInitial -> retryInitialPagedList()
            NewsCommentUiEvent.RetryLoadMore -> retryLoadMorePagedList()
        }
    }

    private fun submitComment() {
        val snapshot = composerState.value
        val draft = snapshot.draft
        // isSubmitting blocks a second submit while one is in flight.
        if (newsId.isBlank() || draft.isBlank() || snapshot.isSubmitting) return
        // Length is checked again at submit time, measured in UTF-16 units like the cut in
        // DraftChanged.
        if (draft.utf16Length() > 300) {
            viewModelScope.launch { sendEffect(NewsCommentUiEffect.ShowToastRes(R.string.news_comment_reply_too_long)) }
            return
        }
        if (repository.isNewsPostingMuted) {
            viewModelScope.launch { sendEffect(NewsCommentUiEffect.ShowToastRes(R.string.news_comment_reply_muted)) }
            return
        }
        // The id is captured so a response that arrives after the user opens another news item is
        // still tied to the news it was posted to.
        val requestNewsId = newsId
        _composerState.update { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            try {
                when (val result = repository.postNewsComment(requestNewsId, draft)) {
                    is AppResult.Success -> {
                        val commentId = result.value.orEmpty()
                        if (commentId.isNotBlank()) UmengTrack.contentComment(requestNewsId, "article", "全部", commentId)
                        reportResult("comment", "success", targetId = requestNewsId)
                        // The draft is cleared only if it is unchanged since submitting; if the
                        // user kept typing, the new text stays and PostSuccess carries false.
                        val cleared = composerState.value.draft == draft
                        _composerState.update { it.copy(draft = if (cleared) "" else it.draft, isSubmitting = false) }
                        sendEffect(NewsCommentUiEffect.PostSuccess(cleared))
                        refreshPagedList()
                    }
                    is AppResult.Failure -> {
                        reportResult("comment", "error", targetId = requestNewsId)
                        _composerState.update { it.copy(isSubmitting = false) }
                        result.error.userFacingBizMessageOrNull()?.let { sendEffect(NewsCommentUiEffect.ShowToast(it)) }
                            ?: sendEffect(NewsCommentUiEffect.ShowToastRes(R.string.news_operation_failed))
                    }
                }
            } finally {
                // Resets the flag if the coroutine is cancelled or throws before either branch
                // clears it.
                _composerState.update { if (it.isSubmitting) it.copy(isSubmitting = false) else it }
            }
        }
    }

    fun onCommentLikeClick(commentId: String) {
        // Clicks on comments that are not in the current list are ignored.
        val currentLiked = state.value.items.firstOrNull { it.id == commentId }?.liked ?: return
        // The coordinator sets the desired state from currentLiked and says whether a request loop
        // must start; taps made while a loop runs only change the desired state.
        val decision = likeCoordinator.toggle(commentId, currentLiked)
        // The row is updated optimistically, before any network call.
        setState { copy(items = items.map { item -> if (item.id == commentId) item.withLikedState(decision.desiredState) else item }) }
        if (decision.shouldStartRequest) drainCommentLike(commentId)
    }

    private fun drainCommentLike(commentId: String) {
        viewModelScope.launch {
            while (true) {
                // Asks which state the next request should produce; null means nothing is pending,
                // and the loop ends.
                val targetLiked = likeCoordinator.expectedRequestState(commentId) ?: return@launch
                when (val result = repository.toggleCommentLike(commentId)) {
                    is AppResult.Success -> {
                        // result.value is read as the liked state after the call; it chooses like
                        // or unlike for reporting and is passed to the coordinator.
                        reportResult(if (result.value) "like" else "unlike", "success", targetId = commentId, targetType = "comment")
                        val decision = likeCoordinator.onSuccess(commentId, result.value) ?: return@launch
                        // The coordinator compares the returned state with the latest desired one;
                        // the loop sends another request only when it asks to continue, such as
                        // after a tap made during the request.
                        if (!decision.shouldContinue) return@launch
                    }
                    is AppResult.Failure -> {
                        reportResult(if (targetLiked) "like" else "unlike", "error", targetId = commentId, targetType = "comment")
                        // On failure, the coordinator supplies the state to roll the row back to,
                        // and the loop stops instead of retrying.
                        val rollback = likeCoordinator.onFailure(commentId) ?: return@launch
                        setState { copy(items = items.map { item -> if (item.id == commentId) item.withLikedState(rollback) else item }) }
                        sendEffect(NewsCommentUiEffect.ShowToastRes(R.string.news_operation_failed))
                        return@launch
                    }
                }
            }
        }
    }

    private fun reportResult(
        action: String,
        result: String,
        targetId: String,
        targetType: String = "news",
        errorCategory: String? = null,
    ) {
    }

    companion object {
        /**
         * Builds a ViewModelProvider factory that creates the view model with the given
         * repository.
         */
        fun factory(
            repository: DataRepository,
        ): ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            initializer {
                NewsCommentViewModel(repository)
            }
        }.build()
    }
}

/** An empty, last page: what a list without its parent id loads. */
internal fun <T> emptyCommentPage(pageNum: Int, pageSize: Int): PagedResult<T> =
    PagedResult(items = emptyList(), pageNum = pageNum, pageSize = pageSize, total = 0L, hasMore = false)
