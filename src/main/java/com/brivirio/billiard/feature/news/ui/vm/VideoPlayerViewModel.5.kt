package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.launch

class VideoPlayerViewModel(
    private val repository: DataRepository,
) : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>(
    initialState = VideoPlayerUiState(),
) {

    private var isLoadingMoreVideos: Boolean
    private val commentLikeCoordinator: LatestDesiredToggleCoordinator<String>
    private var loadedIndexForComments: Int
    private var feedMode: VideoPlayerFeedMode
    private var seedContentId: String?
    private var playerName: String?
    private val videosPager: VideoPlayerVideosPager
    private val repliesPager: VideoPlayerRepliesPager
    private val commentsPagingController: PagedListController<NewsCommentUiItem, String>
    private var canLoadMoreVideos: Boolean

    private fun loadMoreVideosByPlayerSearch() {
        isLoadingMoreVideos = true
        viewModelScope.launch {
            // Ids already on screen, taken when the coroutine starts, are handed to the pager with
            // the seed id.
            val existingIds = state.value.videos.items.map { it.id }.toSet()
            when (
                val outcome = videosPager.loadNext(
                    playerName = playerName,
                    existingIds = existingIds,
                    seedId = seedContentId,
                )
            ) {
                is VideoPlayerVideosPager.Outcome.Appended -> {
                    canLoadMoreVideos = outcome.hasMore
                    // New videos are appended after the current ones, so indices already shown
                    // stay valid.
                    setState { copy(videos = videos.copy(items = videos.items + outcome.items), videosEndReached = !outcome.hasMore) }
                }
                VideoPlayerVideosPager.Outcome.Exhausted -> {
                    canLoadMoreVideos = false
                    setState { copy(videosEndReached = true) }
                }
                is VideoPlayerVideosPager.Outcome.Failed -> {
                    val msg = userFacingBizMessageOrNull(outcome.error)
                    sendEffect(
                        msg?.let { VideoPlayerUiEffect.ShowToastMessage(it) }
                            ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed),
                    )
                }
            }
            // Reset after every outcome, including Failed; canLoadMoreVideos is left unchanged on
            // failure, so a later call can retry.
            isLoadingMoreVideos = false
        }
    }

    private fun loadSingleVideo(contentId: String) {
        viewModelScope.launch {
            setState { copy(isInitialLoading = true) }
            when (val result = repository.loadNewsDetail(contentId)) {
                is AppResult.Success -> {
                    val video = result.value.toVideoUiItem()
                    setState {
                        copy(
                            isInitialLoading = false,
                            // Outside PlayerVideos mode there are no further videos to load.
                            videosEndReached = feedMode != VideoPlayerFeedMode.PlayerVideos,
                            currentIndex = 0,
                            currentContentId = video.id,
                            videos = PagedListUiState(items = listOf(video)),
                        )
                    }
                    loadCommentsForCurrent()
                    // Runs only after the seed video is in state, so its id is among the existing
                    // ids the pager receives.
                    if (feedMode == VideoPlayerFeedMode.PlayerVideos) loadMoreVideos()
                }
                is AppResult.Failure -> {
                    // Marking the end reached on failure stops the list from asking for more
                    // videos after an empty load.
                    setState { copy(isInitialLoading = false, videosEndReached = true) }
                    sendEffect(
                        userFacingBizMessageOrNull(result.error)?.let { VideoPlayerUiEffect.ShowToastMessage(it) }
                            ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed),
                    )
                }
            }
        }
    }

    private fun loadCommentsForCurrent() {
        val items = state.value.videos.items
        val idx = state.value.currentIndex
        if (idx !in items.indices) return
        // Switching back to the video whose comments are already loaded does nothing;
        // refreshCommentsForCurrent skips this check so a pull-to-refresh still reloads.
        if (idx == loadedIndexForComments) return
        loadedIndexForComments = idx
        // Pending like states belong to the previous video's comments, so they are dropped before
        // the new list loads.
        commentLikeCoordinator.clear()
        repliesPager.clearAll()
        setState {
            copy(
                commentsPaging = PagedListUiState(
                    pageSize = COMMENT_PAGE_SIZE,
                ),
                commentDraft = "",
                expandedReplyIds = emptySet(),
                loadingReplyIds = emptySet(),
                repliesByCommentId = emptyMap(),
            )
        }
        commentsPagingController.refresh()
    }

    /**
     * Unlike loadCommentsForCurrent, this keeps the comment draft and the like coordinator, and
     * runs even when this index is already loaded.
     */
    private fun refreshCommentsForCurrent() {
        val items = state.value.videos.items
        val idx = state.value.currentIndex
        if (idx !in items.indices) return
        loadedIndexForComments = idx
        // 切换视频会清空评论状态；下拉刷新也需要清空二级评论缓存。
        repliesPager.clearAll()
        setState {
            copy(
                commentInitialPayload = null,
                expandedReplyIds = emptySet(),
                loadingReplyIds = emptySet(),
                repliesByCommentId = emptyMap(),
            )
        }
        commentsPagingController.refresh()
    }

    private suspend fun loadCommentsPage(
        contentId: String,
        pageNum: Int,
        pageSize: Int,
        applyCommentCount: Boolean = true,
        syncLatestOnCountIncrease: Boolean = true,
    ): AppResult<PagedResult<NewsCommentUiItem>> {
        // Read before the request, because applyContentCommentCount below overwrites the stored
        // count; a video not in the list counts as 0.
        val beforeCount = state.value.videos.items.firstOrNull { it.id == contentId }?.commentCount ?: 0

        when (val r = repository.loadNewsCommentsPage(contentId, pageNum, pageSize)) {
            is AppResult.Success -> {
                val serverCount = r.value.commentCount
                if (applyCommentCount) {
                    serverCount?.let { applyContentCommentCount(contentId, it) }
                }
                // Apply the latest desired like state from the like coordinator
                val uiItems = r.value.items.map { comment ->
                    val base = comment.toUiItem()
                    // A like toggle still in the coordinator wins over the server's flag, so
                    // reloading a page does not undo the user's latest tap.
                    commentLikeCoordinator.desiredState(base.id)?.let { base.withLikedState(it) } ?: base
                }

                val page = PagedResult(
                    items = uiItems,
                    pageNum = r.value.pageNum,
                    pageSize = r.value.pageSize,
                    total = r.value.total,
                    hasMore = r.value.hasMore,
                    commentCount = r.value.commentCount,
                )

                // If we're paging (pageNum > 1) and the server-side commentCount increased,
                // there are very likely newer comments than what we have loaded.
                // Sync the latest comments back to the top of the list.
                if (
                    syncLatestOnCountIncrease &&
                    pageNum > 1 &&
                    serverCount != null &&
                    serverCount > beforeCount &&
                    state.value.comments.isNotEmpty()
                ) {
                    // Only while paging past the first page with comments already shown, and only
                    // when the server count grew during this call.
                    syncLatestCommentsToTop(contentId)
                }

                return AppResult.Success(page)
            }
            is AppResult.Failure -> {
                return AppResult.Failure(r.error)
            }
        }
    }
}

private const val COMMENT_PAGE_SIZE = 10
