/*
 * Backs the news detail screen: it loads one news item and its paged comments, and handles
 * favorites, likes, sharing, commenting, reporting and deleting comments. Screen state lives in a
 * single StateFlow of NewsDetailUiState, which the UI observes, and one-off toasts go out as
 * NewsDetailUiEffect values on a SharedFlow. onEnter or onRefresh sets the current newsId first,
 * and every later action reads that id back from state. Async results check that the id is still
 * current before writing, so a response for an item the user has left is discarded. Favorite and
 * comment-like taps update the screen at once, and two toggle coordinators decide when server
 * requests run.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.text.takeUtf16Text
import com.brivirio.billiard.core.common.text.utf16Length
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.FakeConfigRepository
import com.brivirio.billiard.core.data.repository.FakeTrackRepository
import com.brivirio.billiard.core.data.repository.ReportReason
import com.brivirio.billiard.core.data.repository.ReportRepository
import com.brivirio.billiard.core.data.repository.ReportRequest
import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.core.data.repository.ShareBizType
import com.brivirio.billiard.core.data.repository.ShareRepository
import com.brivirio.billiard.core.data.repository.TrackBizType
import com.brivirio.billiard.core.data.repository.TrackRepository
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The repositories are injected; tracking, config and the parsing dispatcher have defaults, so
 * callers may pass only the first three.
 */
class NewsDetailViewModel(
    private val repository: DataRepository,
    private val shareRepository: ShareRepository,
    private val reportRepository: ReportRepository,
    private val trackRepository: TrackRepository = FakeTrackRepository(),
    private val configRepository: ConfigRepository = FakeConfigRepository(),
    private val contentParsingDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ViewModel() {
    private val TAG = "NewsDetailViewModel"

    init {
        AppLogger.d(TAG, "ViewModel init: repository=$repository")
    }

    /**
     * Holds the whole screen state, including the comment paging state that the paging controller
     * reads and writes through its provider and updater lambdas.
     */
    private val _state = MutableStateFlow(NewsDetailUiState())
    val state: StateFlow<NewsDetailUiState> = _state.asStateFlow()

    /**
     * Created with no replay and no extra buffer, so an effect emitted while nothing collects is
     * dropped rather than queued.
     */
    private val _effects = MutableSharedFlow<NewsDetailUiEffect>()
    val effects: SharedFlow<NewsDetailUiEffect> = _effects.asSharedFlow()

    /**
     * Keyed by newsId for favorites and by comment id for comment likes; both are cleared when
     * onRefresh switches to a different news item.
     */
    private val favoriteCoordinator = LatestDesiredToggleCoordinator<String>()
    private val commentLikeCoordinator = LatestDesiredToggleCoordinator<String>()
    /**
     * Set only after a detail load succeeds and reset on any failure, so onEnter skips refetching
     * only when a good copy of that item is already shown.
     */
    private var loadedNewsId: String? = null
    /**
     * One-shot flag: at most one read is cached for the whole ViewModel lifetime, even if onEnter
     * is called with several ids.
     */
    private var hasReportedRead = false
    /**
     * Counter for share tokens; each tryBeginShare hands out the next value, starting from 1.
     */
    private var nextShareToken = 0L
    /**
     * Non-null while a share is open; only the matching token can end it.
     */
    private var pendingShareToken: Long? = null
    /** 防止删除评论重复请求 */
    private var commentDeleting = false

    /**
     * Requests are keyed by (newsId, sort value) with 10 items per page, and the paging state is
     * stored inside _state.commentsPaging rather than separately.
     */
    private val commentsPagingController = PagedListController<NewsCommentUiItem, Pair<String, Int>>(
        scope = viewModelScope,
        stateProvider = { state.value.commentsPaging },
        stateUpdater = { pagingState ->
            _state.update { current -> current.copy(commentsPaging = pagingState) }
        },
        loadPage = { key, page, pageSize ->
            val result = repository.loadNewsCommentsPage(
                newsId = key.first,
                pageNum = page,
                pageSize = pageSize,
                sortType = key.second
            ).mapItems { comment ->
                val base = comment.toUiItem()
                // Each fetched comment gets any pending like state laid over it, so reloading a
                // page does not undo a like the user tapped while a request was still running.
                commentLikeCoordinator.desiredState(base.id)?.let { base.withLikedState(it) } ?: base
            }
            when (result) {
                is AppResult.Success -> {
                    // Turns the sort value in the key back into the enum; an unknown value falls
                    // back to LATEST.
                    val sortType = CommentSortType.entries.firstOrNull { it.value == key.second }
                        ?: CommentSortType.LATEST
                    // Only the fetched page is sorted here; pages are then merged by comment id.
                    AppResult.Success(result.value.withSortedCommentItems(sortType))
                }

                is AppResult.Failure -> result
            }
        },
        requestKeyProvider = { state.value.newsId.orEmpty() to state.value.commentSortType.value },
        mergeItems = { current, incoming ->
            mergeItemsByStableKey(current, incoming, NewsCommentUiItem::id)
        },
        defaultPageSize = 10
    )

    /**
     * 进入详情：上报阅读；与当前已加载内容同 id 且已有 detail 时跳过拉取。
     */
    fun onEnter(newsId: String) {
        // Read reporting runs first, so the read is cached even when the detail fetch is skipped
        // below.
        AppLogger.d(TAG, "onEnter: newsId=$newsId")
        reportReadOnce(newsId)
        // Re-entering the same item, for example after the screen is recreated, keeps the loaded
        // detail and comments instead of fetching them again.
        if (loadedNewsId == newsId && state.value.detail != null) return
        onRefresh(newsId)
    }

    /** 缓存阅读上报（每个 ViewModel 仅一次），在 onCleared 时 flush。 */
    private fun reportReadOnce(newsId: String) {
        if (hasReportedRead) return
        // A blank or whitespace-only id returns early without setting the flag, so a later call
        // with a valid id can still report.
        val id = newsId.trim().takeIf { it.isNotBlank() } ?: return
        hasReportedRead = true
        // Only caches the read; it is sent when onCleared flushes it.
        trackRepository.cacheRead(id, TrackBizType.VideoNews)
    }

    override fun onCleared() {
        // Flushes reads cached by reportReadOnce before the ViewModel goes away.
        trackRepository.flushPendingReadsAsync()
        super.onCleared()
    }

    fun onRefresh(newsId: String) {
        AppLogger.d(TAG, "onRefresh: newsId=$newsId")
        // Compares against the id currently in state, before the update below overwrites it.
        val isSameNews = state.value.newsId == newsId
        if (!isSameNews) {
            // Toggle state from the previous item must not carry over to the new one, and neither
            // may an open share token.
            favoriteCoordinator.clear()
            commentLikeCoordinator.clear()
            pendingShareToken = null
        }
        // Switching items resets paging (page size 10), sort (LATEST), the draft and all
        // in-progress flags; refreshing the same item keeps them and clears only errors. The
        // detail field is not reset here, so the old detail stays until the new load writes over
        // it.
        _state.update {
            it.copy(
                loading = true,
                newsId = newsId,
                commentsPaging = if (it.newsId != newsId) PagedListUiState(pageSize = 10) else it.commentsPaging.copy(
                    initialError = null,
                    loadMoreError = null
                ),
                commentSortType = if (isSameNews) it.commentSortType else CommentSortType.LATEST,
                error = null,
                commentDraft = if (isSameNews) it.commentDraft else "",
                commentSubmitting = isSameNews && it.commentSubmitting,
                favoriteSyncing = isSameNews && it.favoriteSyncing,
                shareInProgress = isSameNews && it.shareInProgress
            )
        }
        // Pushes the paging state into the controller with every loading flag and error cleared.
        commentsPagingController.replaceState(
            state.value.commentsPaging.copy(
                isInitialLoading = false,
                isLoadingMore = false,
                isRefreshing = false,
                initialError = null,
                loadMoreError = null
            )
        )

        // Runs the detail fetch asynchronously; the comment reload only starts after the detail
        // has loaded successfully.
        viewModelScope.launch {
            val result = repository.loadNewsDetail(newsId)
            AppLogger.d(TAG, "loadNewsDetail result: $result")
            // If the user moved to another item while this request ran, the result is ignored.
            if (state.value.newsId != newsId) return@launch
            when (result) {
                is AppResult.Success -> {
                    // A successful call with a null value is treated as AppError.Unknown. Media
                    // URLs are validated before any use.
                    val details = result.value?.withValidatedRemoteMediaUrls() ?: run {
                        loadedNewsId = null
                        _state.update { it.copy(loading = false, error = AppError.Unknown, contentSegments = emptyList()) }
                        return@launch
                    }
                    // Puts back a favorite the user toggled while the detail was loading, so the
                    // screen does not flicker to the server value.
                    val detailsWithDesiredState = favoriteCoordinator.desiredState(newsId)
                        ?.let { desiredFavorite -> details.withFavoriteState(desiredFavorite) }
                        ?: details
                    // The body is parsed into segments on the injected dispatcher,
                    // Dispatchers.Default unless one is passed in.
                    val contentPreviewList = withContext(contentParsingDispatcher) {
                        contentSegments(detailsWithDesiredState)
                    }
                    // Checked again because parsing suspended, and the current item may have
                    // changed during it.
                    if (state.value.newsId != newsId) return@launch
                    loadedNewsId = newsId
                    _state.update {
                        it.copy(
                            loading = false,
                            detail = detailsWithDesiredState,
                            detailPublishTime = relativeTime(detailsWithDesiredState.publishTime),
                            error = null,
                            contentSegments = contentPreviewList
                        )
                    }
                    // Comments load only after the detail succeeds, and refreshComments drops the
                    // call if the id has changed by then.
                    refreshComments(newsId)
                }

                is AppResult.Failure -> {
                    // Cleared so the next onEnter for this id fetches again instead of skipping.
                    loadedNewsId = null
                    _state.update {
                        it.copy(
                            loading = false,
                            error = result.error,
                            contentSegments = emptyList()
                        )
                    }
                }
            }
        }
    }

    private fun refreshComments(newsId: String = state.value.newsId.orEmpty()) {
        // A blank id or an id that is no longer current does nothing. The no-argument form uses
        // whatever id state holds now.
        if (newsId.isBlank() || newsId != state.value.newsId) return
        AppLogger.d(TAG, "refreshComments: newsId=$newsId")
        commentsPagingController.refresh()
    }

    fun onCommentSortChanged(sortType: CommentSortType) {
        // Choosing the sort that is already active does not reload; a new sort changes the request
        // key and refreshes from the first page.
        if (state.value.commentSortType == sortType) return
        _state.update { it.copy(commentSortType = sortType) }
        refreshComments()
    }

    fun onLoadMoreComments() {
        // Loading more and both retry paths are handled by the paging controller, which uses the
        // current request key.
        commentsPagingController.loadMore()
    }

    fun onRetryInitialComments() {
        commentsPagingController.retryInitial()
    }

    fun onRetryLoadMoreComments() {
        commentsPagingController.retryLoadMore()
    }

    fun onFavoriteClick() {
        // Needs both an id and a loaded detail; before the first detail arrives, taps are ignored.
        val currentNewsId = state.value.newsId ?: return
        val currentDetail = state.value.detail ?: return
        // displayedState is what the screen shows now; the decision gives the state to show and
        // whether a request must start.
        val decision = favoriteCoordinator.toggle(
            key = currentNewsId,
            displayedState = currentDetail.isFavorited
        )
        // The new state is shown at once, and favoriteSyncing stays true until drainFavorite
        // finishes.
        _state.update {
            it.copy(
                detail = it.detail?.withFavoriteState(decision.desiredState),
                favoriteSyncing = true
            )
        }
        // If a request is already running, this tap only changes the desired state, and the
        // running loop picks it up.
        if (!decision.shouldStartRequest) return

        drainFavorite(currentNewsId)
    }

    private fun drainFavorite(newsId: String) {
        viewModelScope.launch {
            // No expected request state for this id means there is nothing to send, so the loop
            // never starts.
            favoriteCoordinator.expectedRequestState(newsId) ?: return@launch
            // The endpoint toggles, so one call flips the server state. The loop runs again while
            // the coordinator reports that the server still differs from what the user last chose,
            // for example after two quick taps.
            while (true) {
                when (val result = repository.toggleNewsFavorite(newsId)) {
                    is AppResult.Success -> {
                        // The server's real favorite state after the toggle, which can differ from
                        // what was requested.
                        val actualFavorited = result.value
                        // Analytics counts an item as video when contentType is 2 or it has a
                        // video URL, and as article otherwise.
                        state.value.detail?.let { current ->
                            val type =
                                if (current.contentType == 2 || current.videoUrl.isNotBlank()) "video" else "article"
                            if (actualFavorited) {
                                UmengTrack.contentFavorite(current.id, type, "\u5168\u90e8")
                            } else {
                                UmengTrack.contentUnfavorite(current.id, type, "\u5168\u90e8")
                            }
                        }
                        // A null decision means the coordinator no longer tracks this id, for
                        // example after a switch to another item, so state is left alone.
                        val decision = favoriteCoordinator.onSuccess(newsId, actualFavorited) ?: return@launch
                        if (decision.shouldContinue) {
                            favoriteCoordinator.expectedRequestState(newsId) ?: return@launch
                            continue
                        }
                        // After the final request, the settled state is shown with a matching
                        // toast and syncing ends.
                        _state.update {
                            _effects.emit(
                                NewsDetailUiEffect.ShowToastRes(
                                    if (decision.desiredState) R.string.news_favorite_success else R.string.cancelled
                                )
                            )
                            it.copy(
                                detail = it.detail?.withFavoriteState(decision.desiredState),
                                favoriteSyncing = false
                            )
                        }
                        return@launch
                    }

                    is AppResult.Failure -> {
                        // On failure the screen rolls back to the state the coordinator last
                        // committed; a null result means the id is no longer tracked.
                        val committedState = favoriteCoordinator.onFailure(newsId) ?: return@launch
                        _state.update {
                            it.copy(
                                detail = it.detail?.withFavoriteState(committedState),
                                favoriteSyncing = false
                            )
                        }
                        // A business message from the server is shown word for word; any other
                        // error gets the generic failure text.
                        result.error.userFacingBizMessageOrNull()?.let { msg ->
                            _effects.emit(NewsDetailUiEffect.ShowToast(msg))
                        } ?: run {
                            _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_operation_failed))
                        }
                        return@launch
                    }
                }
            }
        }
    }

    /** 正文点赞：已赞状态取服务端应答，点赞数随之增减。 */
    fun onLikeClick() {
        // Nothing is changed before the reply; the server's liked flag is applied as it arrives.
        val currentNewsId = state.value.newsId ?: return
        viewModelScope.launch {
            when (val result = repository.toggleContentLike(currentNewsId)) {
                is AppResult.Success -> {
                    val liked = result.value
                    // The count changes only when the flag really flips and never drops below
                    // zero. Example: shown liked with count 0, server says not liked, so count
                    // becomes max(0 - 1, 0) = 0.
                    _state.update { s ->
                        s.copy(detail = s.detail?.let { d ->
                            if (d.isLiked == liked) d else d.copy(isLiked = liked, likeCount = (d.likeCount + if (liked) 1 else -1).coerceAtLeast(0))
                        })
                    }
                    _effects.emit(NewsDetailUiEffect.ShowToastRes(if (liked) R.string.news_like_success else R.string.cancelled))
                }
                is AppResult.Failure -> _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_comment_like_failed))
            }
        }
    }

    fun onShareChannelSelected(channel: String) {
        // Records analytics only: a blank channel, a missing detail or a blank content id ends the
        // call silently.
        val normalizedChannel = channel.trim()
        if (normalizedChannel.isBlank()) return
        val detail = state.value.detail ?: return
        val contentId = detail.id.trim().takeIf { it.isNotBlank() } ?: return
        val contentType = if (detail.contentType == 2 || detail.videoUrl.isNotBlank()) "video" else "article"
        UmengTrack.contentShare(contentId, contentType, "\u5168\u90e8", normalizedChannel)
    }

    /**
     * 分享成功后上报资讯分享记录。
     */
    fun onShareSucceeded(newsId: String) {
        val normalizedNewsId = newsId.trim()
        // Blank ids are ignored; the record call runs without waiting and its result is not
        // checked.
        if (normalizedNewsId.isBlank()) return

        viewModelScope.launch {
            shareRepository.addShareRecord(
                bizId = normalizedNewsId,
                bizType = ShareBizType.News
            )
        }
    }

    fun tryBeginShare(): Long? {
        // Returns null while a share is open, which blocks double taps. Example: the first call
        // returns 1, later calls return null until onShareFinished(1), and the next call returns
        // 2.
        if (pendingShareToken != null || state.value.shareInProgress) return null
        val token = nextShareToken + 1
        nextShareToken = token
        pendingShareToken = token
        _state.update { it.copy(shareInProgress = true) }
        return token
    }

    fun onShareFinished(token: Long) {
        // A stale or unknown token is ignored, so only the share that began last can clear the
        // flag.
        if (pendingShareToken != token) return
        pendingShareToken = null
        _state.update { it.copy(shareInProgress = false) }
    }

    fun currentShareUrl(): String {
        // The share URL is the config base URL joined with the trimmed news id, e.g. base "B" and
        // id " 42 " give "B42"; it is empty if either part is missing.
        val baseUrl = configRepository.getCurrentConfig()?.contentShareUrl.orEmpty()
        if (baseUrl.isBlank()) return ""
        val newsId = state.value.newsId?.trim().orEmpty()
        if (newsId.isEmpty()) return ""
        return "$baseUrl$newsId"
    }

    fun onCommentLikeClick(commentId: String) {
        // Only comments already in the list can be liked.
        val currentComment = state.value.comments.firstOrNull { it.id == commentId } ?: return
        val decision = commentLikeCoordinator.toggle(
            key = commentId,
            displayedState = currentComment.liked
        )
        // The new like state is written straight into the paging items, so the controller keeps
        // it.
        _state.update { current ->
            val updated = current.comments.map {
                if (it.id == commentId) it.withLikedState(decision.desiredState) else it
            }
            current.copy(
                commentsPaging = current.commentsPaging.copy(items = updated)
            )
        }
        // While a request for this comment is running, extra taps only change its desired state.
        if (!decision.shouldStartRequest) return

        drainCommentLike(commentId)
    }

    private fun drainCommentLike(commentId: String) {
        viewModelScope.launch {
            while (true) {
                // Checked on every pass, so the loop stops once the coordinator has nothing left
                // to send.
                commentLikeCoordinator.expectedRequestState(commentId) ?: return@launch
                when (val result = repository.toggleCommentLike(commentId)) {
                    is AppResult.Success -> {
                        // A success does not change the list by itself; another pass runs only
                        // when the coordinator asks for one.
                        val decision = commentLikeCoordinator.onSuccess(commentId, result.value) ?: return@launch
                        if (!decision.shouldContinue) return@launch
                    }

                    is AppResult.Failure -> {
                        // Failure puts the comment back to its last committed like state and shows
                        // a toast.
                        val committedState = commentLikeCoordinator.onFailure(commentId) ?: return@launch
                        _state.update { current ->
                            val updated = current.comments.map {
                                if (it.id == commentId) it.withLikedState(committedState) else it
                            }
                            current.copy(
                                commentsPaging = current.commentsPaging.copy(items = updated)
                            )
                        }
                        _effects.emit(
                            NewsDetailUiEffect.ShowToastRes(R.string.news_operation_failed)
                        )
                        return@launch
                    }
                }
            }
        }
    }

    fun onCommentDraftChanged(value: String) {
        // The draft is cut to 300 UTF-16 units, and a toast tells the user when text was removed.
        val limited = value.takeUtf16Text(300)
        _state.update { it.copy(commentDraft = limited) }
        if (limited != value) {
            viewModelScope.launch {
                _effects.emit(
                    NewsDetailUiEffect.ShowToastRes(R.string.news_comment_reply_too_long)
                )
            }
        }
    }

    fun onPostComment() {
        val currentNewsId = state.value.newsId ?: return
        val draft = state.value.commentDraft
        // A blank draft or a post already running does nothing.
        if (draft.isBlank() || state.value.commentSubmitting) return

        // Checks the length again, because the draft may not have gone through
        // onCommentDraftChanged.
        if (draft.utf16Length() > 300) {
            viewModelScope.launch {
                _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_comment_reply_too_long))
            }
            return
        }
        // A muted user gets a toast and no request is sent.
        if (repository.isNewsPostingMuted) {
            viewModelScope.launch {
                _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_comment_reply_muted))
            }
            return
        }

        // Set before the coroutine starts, so a second tap in the same frame already sees it and
        // stops.
        _state.update { it.copy(commentSubmitting = true) }
        viewModelScope.launch {
            try {
                when (val result = repository.postNewsComment(currentNewsId, draft)) {
                    is AppResult.Failure -> {
                        _state.update { it.copy(commentSubmitting = false) }
                        result.error.userFacingBizMessageOrNull()?.let { msg ->
                            _effects.emit(NewsDetailUiEffect.ShowToast(msg))
                        } ?: run {
                            _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_operation_failed))
                        }
                    }
                    is AppResult.Success -> {
                        // The comment text returned by the server is used only for analytics, and
                        // only when it is not blank.
                        val commentContent = result.value.orEmpty()
                        // If the user edited the draft while the post was sent, their new text is
                        // kept instead of being cleared.
                        val draftUnchanged = state.value.commentDraft == draft
                        state.value.detail?.let { current ->
                            val type = if (current.contentType == 2 || current.videoUrl.isNotBlank()) "video" else "article"
                            if (commentContent.isNotBlank()) {
                                UmengTrack.contentComment(current.id, type, "\u5168\u90e8", commentContent)
                            }
                        }
                        // Shows the new count at once (+1) and ends submitting; the reload that
                        // follows brings in the real comment.
                        _state.update {
                            _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_comment_sent))
                            it.copy(
                                detail = it.detail?.copy(commentCount = it.detail.commentCount + 1),
                                commentDraft = if (draftUnchanged) "" else it.commentDraft,
                                commentSubmitting = false
                            )
                        }
                        // Tells the UI whether the draft was cleared.
                        _effects.emit(NewsDetailUiEffect.CommentSuccess(draftUnchanged))
                        refreshComments(currentNewsId)
                    }
                }
            } finally {
                // Resets the flag even if the coroutine is cancelled or throws before either
                // branch can do it.
                _state.update {
                    if (it.commentSubmitting) it.copy(commentSubmitting = false) else it
                }
            }
        }
    }

    fun onSubmitReport(reason: ReportReason, content: String) {
        val currentNewsId = state.value.newsId ?: return
        // Only one report can be sent at a time; reportSubmitting is cleared as soon as the call
        // returns, before the toast.
        if (state.value.reportSubmitting) return
        _state.update { it.copy(reportSubmitting = true) }
        viewModelScope.launch {
            val request = ReportRequest(
                targetId = currentNewsId,
                targetType = ReportTargetType.News,
                reason = reason,
                content = content
            )
            val result = reportRepository.submitReport(request)
            _state.update { it.copy(reportSubmitting = false) }
            when (result) {
                is AppResult.Success -> {
                    _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_report_success))
                }

                is AppResult.Failure -> {
                    result.error.userFacingBizMessageOrNull()?.let { msg ->
                        _effects.emit(NewsDetailUiEffect.ShowToast(msg))
                    } ?: run {
                        _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_report_failed))
                    }
                }
            }
        }
    }

    fun onClearReplyTarget() {
        _state.update { it.copy(replyTarget = null) }
    }

    /** 当前登录用户 id，无缓存资料时为空串。 */
    fun currentUserId(): String = repository.getCachedUserProfile()?.userId.orEmpty()

    /** 删除自己的评论；成功后刷新列表并减少评论数。 */
    fun onDeleteComment(commentId: String) {
        // Only the signed-in user's own comment can be deleted; a blank id, a comment not in the
        // list, no cached profile or another user's comment returns early.
        val id = commentId.trim()
        if (id.isBlank() || commentDeleting) return
        val item = state.value.comments.firstOrNull { it.id == id } ?: return
        val uid = currentUserId()
        if (uid.isBlank() || item.userId != uid) return
        // A plain field, not part of state, so the UI cannot see that a delete is running; it
        // blocks a second delete until the finally block.
        commentDeleting = true
        viewModelScope.launch {
            try {
                when (val result = repository.deleteComment(id)) {
                    is AppResult.Success -> {
                        _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_comment_deleted))
                        // Lowers the shown count by one, never below zero, and then reloads
                        // comments for the current item.
                        _state.update {
                            it.copy(
                                detail = it.detail?.copy(commentCount = (it.detail.commentCount - 1).coerceAtLeast(0))
                            )
                        }
                        refreshComments()
                    }
                    is AppResult.Failure -> {
                        result.error.userFacingBizMessageOrNull()?.let { msg ->
                            _effects.emit(NewsDetailUiEffect.ShowToast(msg))
                        } ?: run {
                            _effects.emit(NewsDetailUiEffect.ShowToastRes(R.string.news_comment_delete_failed))
                        }
                    }
                }
            } finally {
                commentDeleting = false
            }
        }
    }

    /**
     * The factory does not pass a dispatcher, so ViewModels built here parse content on
     * Dispatchers.Default.
     */
    companion object {
        fun factory(
            repository: DataRepository,
            shareRepository: ShareRepository,
            reportRepository: ReportRepository,
            trackRepository: TrackRepository = FakeTrackRepository(),
            configRepository: ConfigRepository = FakeConfigRepository()
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                NewsDetailViewModel(
                    repository = repository,
                    shareRepository = shareRepository,
                    reportRepository = reportRepository,
                    trackRepository = trackRepository,
                    configRepository = configRepository
                )
            }
        }
    }
}

/** Cover and media URLs that fail validation are dropped (cover becomes ""). */
private fun NewsDetail.withValidatedRemoteMediaUrls(): NewsDetail = copy(
    coverUrl = RemoteMediaUrls.validatedOrNull(coverUrl).orEmpty(),
    mediaList = mediaList.mapNotNull { media ->
        RemoteMediaUrls.validatedOrNull(media.url)?.let { media.copy(url = it, coverUrl = media.coverUrl?.let(RemoteMediaUrls::validatedOrNull)) }
    },
)

/** Client-side order of a fetched comment page: newest, oldest or most liked first. */
internal fun PagedResult<NewsCommentUiItem>.withSortedCommentItems(sortType: CommentSortType): PagedResult<NewsCommentUiItem> =
    copy(
        items = when (sortType) {
            // Newest first by publish time; Kotlin's sort is stable, so equal times keep the
            // server's order.
            CommentSortType.LATEST -> items.sortedByDescending { it.source.publishTime }
            CommentSortType.EARLIEST -> items.sortedBy { it.source.publishTime }
            // Most-liked first; comments with equal like counts keep the server's order.
            CommentSortType.HOTTEST -> items.sortedByDescending { it.likeCount }
        }
    )

/**
 * A failure is passed through unchanged; a success maps its items through PagedResult.mapItems.
 */
private fun <T, R> AppResult<PagedResult<T>>.mapItems(transform: (T) -> R): AppResult<PagedResult<R>> = when (this) {
    is AppResult.Success -> AppResult.Success(value.mapItems(transform))
    is AppResult.Failure -> this
}
