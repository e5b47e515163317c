package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.launch

class VideoPlayerViewModel(
    internal val repository: DataRepository,
) : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>() {

    /**
     * Keeps the last non-blank history snapshot token across anchor loads.
     */
    private var favoriteAndHistorySnapshotToken: String? = null

    internal var isLoadingMoreVideos = false
    private var isLoadingPreviousVideos = false

    private lateinit var feedMode: VideoPlayerFeedMode
    private lateinit var seedContentId: String
    private lateinit var favoriteAndHistorySourceType: String
    internal lateinit var feedSessionStore: VideoFeedSessionStore
    private lateinit var commentsPagingController: PagedListController<NewsCommentUiItem, String>

    internal var canLoadMoreVideos = false
    internal var canLoadPreviousVideos = false


    override fun onEvent(event: VideoPlayerUiEvent) {
        when (event) {
            is VideoPlayerUiEvent.Enter -> {
                if (isFavoriteAndHistoryFeed()) {
                    loadFavoriteAndHistoryAnchor()
                } else if (isTabbedFeed()) {
                    loadFeedTabs()
                }
                // Comments load for the current content id whatever kind of feed this is.
                loadCommentsForCurrent()
            }
            is VideoPlayerUiEvent.SwitchVideo -> switchVideo(event.index)
            is VideoPlayerUiEvent.LoadMoreVideos -> loadMoreVideos()
            is VideoPlayerUiEvent.LoadPreviousVideos -> loadPreviousVideos()
            is VideoPlayerUiEvent.RefreshComments -> refreshCommentsForCurrent()
            is VideoPlayerUiEvent.LoadMoreComments -> commentsPagingController.loadMore()
            is VideoPlayerUiEvent.RetryInitialComments -> commentsPagingController.retryInitial()
            is VideoPlayerUiEvent.RetryLoadMoreComments -> commentsPagingController.retryLoadMore()
            is VideoPlayerUiEvent.UpdateCommentDraft -> updateCommentDraft(event.text)
            is VideoPlayerUiEvent.SubmitComment -> submitComment()
            is VideoPlayerUiEvent.ToggleCommentLike -> toggleCommentLike(event.commentId)
            is VideoPlayerUiEvent.SetReplyTarget -> setState { copy(replyTarget = event.target) }
            is VideoPlayerUiEvent.DeleteComment -> deleteComment(event.commentId)
            is VideoPlayerUiEvent.ToggleContentLike -> toggleContentLike()
            is VideoPlayerUiEvent.ToggleFavorite -> toggleFavorite()
            is VideoPlayerUiEvent.Share -> share()
            is VideoPlayerUiEvent.ExpandCommentReplies -> expandCommentReplies(event.commentId, loadMore = false)
            is VideoPlayerUiEvent.LoadMoreCommentReplies -> expandCommentReplies(event.commentId, loadMore = true)
            is VideoPlayerUiEvent.CollapseCommentReplies -> collapseCommentReplies(event.commentId)
            is VideoPlayerUiEvent.ConsumeScrollCommentsToTop -> setState { copy(shouldScrollCommentsToTop = false) }
            is VideoPlayerUiEvent.SwitchFeedTab -> switchFeedTab(event.tabKey, event.progressByContentId)
            is VideoPlayerUiEvent.ConsumePendingProgress -> setState { copy(pendingProgressByContentId = emptyMap()) }
        }
    }

    /**
     * Returns an empty string when no profile is cached.
     */
    fun currentUserId(): String = repository.getCachedUserProfile()?.userId.orEmpty()


    fun tabPreview(tabKey: String): FeedTabPreviewUi {
        val session = feedSessionStore.get(tabKey)
        // getOrNull returns null when the stored index is outside the list, so a missing session
        // or item yields empty strings and zero sizes.
        val preview = session?.videos?.items?.getOrNull(session.currentIndex)
        return FeedTabPreviewUi(
            tabKey = tabKey,
            contentId = preview?.id.orEmpty(),
            coverUrl = preview?.coverImage.orEmpty(),
            videoUrl = preview?.videoUrl.orEmpty(),
            width = preview?.width ?: 0,
            height = preview?.height ?: 0,
            initialized = session?.initialized == true,
            empty = session?.initialized == true && session.videos.items.isEmpty(),
            currentIndex = session?.currentIndex ?: 0,
        )
    }

    private fun switchVideo(newIndex: Int) {
        val videos = state.value.videos
        // Out-of-range indices and the current index are ignored, so comments are not reloaded for
        // the same item.
        if (newIndex in videos.items.indices && newIndex != state.value.currentIndex) {
            setState {
                copy(
                    contentId = videos.items[newIndex].id,
                    currentIndex = newIndex,
                )
            }
            if (isTabbedFeed()) {
                // Store the index in the active tab session so switching back to that tab resumes
                // at this item.
                persistActiveSessionIndex(newIndex)
            }
            loadCommentsForCurrent()
            cacheRead(videos.items[newIndex].id)
            // Prefetch when the current item is within 5 of either end of the list.
            if (
                newIndex > videos.items.size - 5 &&
                canLoadMoreVideos &&
                !isLoadingMoreVideos
            ) {
                loadMoreVideos()
            }
            if (newIndex < 5 && canLoadPreviousVideos && !isLoadingPreviousVideos) {
                loadPreviousVideos()
            }
        }
    }

    private fun loadMoreVideos() {
        if (isLoadingMoreVideos || !canLoadMoreVideos) return
        when (feedMode) {
            VideoPlayerFeedMode.FeedByContent -> {
                if (isActiveFavoriteTab()) loadFavoriteAndHistoryPage("next", false) else loadMoreVideosByFeedCursor()
            }
            VideoPlayerFeedMode.FeedCursor -> {
                if (isActiveFavoriteTab()) loadFavoriteAndHistoryPage("next", false) else loadMoreVideosByFeedCursor()
            }
            VideoPlayerFeedMode.PlayerVideos -> loadMoreVideosByPlayerSearch()
            VideoPlayerFeedMode.FavoriteAndHistory -> loadFavoriteAndHistoryPage("next", false)
            // A single-video feed never pages.
            VideoPlayerFeedMode.Single -> Unit
        }
    }

    private fun loadPreviousVideos() {
        if (isLoadingPreviousVideos || !canLoadPreviousVideos) return
        // Only favorite and history sources page backwards, and every other feed ignores the
        // request.
        if (isFavoriteAndHistoryFeed() || isActiveFavoriteTab()) {
            loadFavoriteAndHistoryPage("previous", true)
        }
    }

    private fun loadMoreVideosByFeedCursor() {
        // With no active session the loading flag is never set, so a later request can still
        // start.
        val session = feedSessionStore.activeSession() ?: return
        isLoadingMoreVideos = true
        viewModelScope.launch {
            fetchFeedCursorPage(session, this)
        }
    }



    private fun loadFavoriteAndHistoryAnchor(sourceTypeOverride: String? = null) {
        // The override comes first, then the stored source type if it is not blank, then
        // "favorite".
        val sourceType = sourceTypeOverride ?: favoriteAndHistorySourceType.takeIf { it.isNotBlank() } ?: "favorite"
        // Anchor on the content being shown, and fall back to the seed id when it is blank.
        val anchorId = state.value.contentId.trim().ifBlank { seedContentId }
        // isLoadingMoreVideos is shared with loadMoreVideos, so the anchor load and a forward page
        // load never run at once.
        if (anchorId.isBlank() || isLoadingMoreVideos) return
        isLoadingMoreVideos = true
        setState { copy(isLoading = true) }
        viewModelScope.launch {
            when (
                val result = repository.loadVideoFavoriteAndHistoryPage(
                    sourceType,
                    anchorId,
                    null,
                    null,
                    10,
                )
            ) {
                is AppResult.Success -> {
                    val page = result.value
                    // Only the history source updates the snapshot token, and a blank token from
                    // the server keeps the previous one.
                    if (sourceType == "history") {
                        favoriteAndHistorySnapshotToken = page.snapshotToken?.takeIf { it.isNotBlank() }
                            ?: favoriteAndHistorySnapshotToken
                    }
                    val videos = page.items.map { it.toVideoUiItem() }
                    canLoadMoreVideos = page.hasNext
                    canLoadPreviousVideos = page.hasPrevious
                    val resolvedIndex = resolveFavoriteAndHistoryIndex(
                        items = videos,
                        preferredId = anchorId,
                        apiIndex = page.currentIndex,
                    )
                    // An empty page keeps the list already shown instead of clearing it.
                    val pagedVideos = if (videos.isEmpty()) state.value.videos else PagedListUiState(videos)
                    // Clamp the resolved index to the list. For example, 4 items and a resolved
                    // index of 7 give 3, and an empty list gives 0.
                    val currentIndex = if (pagedVideos.items.isEmpty()) {
                        0
                    } else {
                        resolvedIndex.coerceIn(0, pagedVideos.items.lastIndex)
                    }
                    if (isTabbedFeed()) {
                        // The tabbed feed stores this page in the favorite session with no
                        // snapshot token.
                        persistFavoriteSessionPaging(
                            videos = pagedVideos,
                            currentIndex = currentIndex,
                            snapshotToken = null,
                            hasMore = canLoadMoreVideos,
                            hasPrevious = canLoadPreviousVideos,
                        )
                        setState {
                            copy(
                                isLoading = false,
                                contentId = pagedVideos.items.getOrNull(currentIndex)?.id.orEmpty(),
                                headerTitle = "收藏",
                                videos = pagedVideos,
                                currentIndex = currentIndex,
                                isComplete = !canLoadMoreVideos,
                                feedSessionKey = "favorite",
                                feedSessionEpoch = feedSessionEpoch + 1,
                            )
                        }
                    } else {
                        setState {
                            copy(
                                isLoading = false,
                                contentId = pagedVideos.items.getOrNull(currentIndex)?.id.orEmpty(),
                                videos = pagedVideos,
                                currentIndex = currentIndex,
                                isComplete = !canLoadMoreVideos,
                                feedTabs = emptyList(),
                                feedSessionEpoch = feedSessionEpoch + 1,
                            )
                        }
                    }
                    if (videos.isNotEmpty()) loadCommentsForCurrent()
                    // Clear the flag before the follow-up loads below, because loadMoreVideos
                    // returns early while it is still set.
                    isLoadingMoreVideos = false
                    // Prefetch forward when the page is short or the index is near its end. With 3
                    // items this fires even at index 0; with 20 items it fires from index 16.
                    if (
                        canLoadMoreVideos &&
                        (pagedVideos.items.size < 5 ||
                            currentIndex > pagedVideos.items.size - 5)
                    ) {
                        loadMoreVideos()
                    }
                    if (canLoadPreviousVideos && currentIndex < 5) {
                        loadPreviousVideos()
                    }
                }
                is AppResult.Failure -> {
                    // After a failure both directions stay off, so later swipes do not retry the
                    // anchor page.
                    canLoadMoreVideos = false
                    canLoadPreviousVideos = false
                    val message = result.error.userFacingBizMessageOrNull()
                    if (message == null) {
                        sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed))
                    } else {
                        sendEffect(VideoPlayerUiEffect.ShowToastMessage(message))
                    }
                    isLoadingMoreVideos = false
                    setState { copy(isLoading = false, isComplete = true) }
                    enrichSeedVideoIfNeeded()
                }
            }
        }
    }

}
