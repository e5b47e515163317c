package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.launch

// This file is an excerpt of the class VideoPlayerViewModel. It covers loading a page of
// favorite and history videos, saving the paging state into the feed session, and resolving
// the index of a preferred video. Members declared in other parts and used here:
//   suspend fun sendEffect(effect: VideoPlayerUiEffect)
//   private fun isTabbedFeed(): Boolean
//   private fun isFavoriteAndHistoryFeed(): Boolean
class VideoPlayerViewModel(
    private val repository: DataRepository,
    private val feedSessionStore: VideoFeedSessionStore,
) : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>(
    initialState = VideoPlayerUiState(),
) {
    private companion object {
        const val FAVORITE_HISTORY_PAGE_SIZE = 10
    }

    private var isLoadingMoreVideos = false
    private var isLoadingPreviousVideos = false
    private var canLoadMoreVideos = false
    private var canLoadPreviousVideos = false

    /** 时间轴快照 token */
    private var favoriteAndHistorySnapshotToken: String? = null

    /** 翻页请求的 sourceType（favorite / history） */
    private var favoriteAndHistorySourceType: String = ""

    /**
     * 我的收藏/历史锚点加载后的状态：当前列表不超过一条时标记下一页加载中。
     */
    private fun loadFavoriteAndHistoryAnchorState(state: VideoPlayerUiState): VideoPlayerUiState =
        state.copy(
            nextPageLoading = this.state.value.videos.items.size <= 1,
        )

    /**
     * 我的收藏/历史（服务端时间轴快照）：以当前列表首/尾条目为边界，按 [direction] 翻页；
     * [prepend] 为 true 时向列表前插入，否则追加到列表末尾。
     */
    private fun loadFavoriteAndHistoryPage(direction: String, prepend: Boolean) {
        // Outside the favorite/history feed the source is always "favorite". Inside it, a blank
        // source type ends the call before any request.
        val sourceType =
            if (isFavoriteAndHistoryFeed()) favoriteAndHistorySourceType else "favorite"
        if (sourceType.isBlank()) return

        val cursor =
            if (prepend) {
                state.value.videos.items.firstOrNull()?.id
            } else {
                state.value.videos.items.lastOrNull()?.id
            }
        // An empty list or a boundary item without an id leaves nothing to page from, so no
        // request is made and no loading flag is set.
        if (cursor.isNullOrBlank()) return

        if (prepend) {
            isLoadingPreviousVideos = true
        } else {
            isLoadingMoreVideos = true
        }
        viewModelScope.launch {
            val session = feedSessionStore.activeSession()
            // 仅历史携带快照 token，收藏不携带。
            val tokenToSend =
                if (sourceType == "history") {
                    // A token from an earlier response takes precedence over the one stored in the
                    // session.
                    favoriteAndHistorySnapshotToken ?: session?.snapshotToken
                } else {
                    null
                }

            when (
                val result =
                    repository.loadVideoFavoriteAndHistoryPage(
                        sourceType = sourceType,
                        cursor = cursor,
                        snapshotToken = tokenToSend,
                        direction = direction,
                        pageSize = FAVORITE_HISTORY_PAGE_SIZE,
                    )
            ) {
                is AppResult.Success -> {
                    val pageResult = result.value
                    // 历史：响应 snapshotToken 为空时沿用当前快照 token。
                    if (sourceType == "history") {
                        // A missing or blank token in the response keeps the previous one, so
                        // history paging stays on the same snapshot.
                        favoriteAndHistorySnapshotToken =
                            pageResult.snapshotToken?.takeIf { it.isNotBlank() }
                                ?: favoriteAndHistorySnapshotToken
                    }

                    val pageItems = pageResult.items.map { it.toVideoUiItem() }
                    val existingIds =
                        state.value.videos.items.map { item -> item.id }.toSet()
                    // Ids already in the list are dropped, so overlapping pages never add an item
                    // twice. An empty result means the page held only known items.
                    val newItems = pageItems.filterNot { item -> item.id in existingIds }

                    canLoadMoreVideos = pageResult.hasNext
                    canLoadPreviousVideos = pageResult.hasPrevious

                    // When nothing new arrives, the list and index stay as they are, but the
                    // paging flags are still saved and the loading indicator is cleared.
                    if (newItems.isEmpty()) {
                        if (prepend) {
                            // A backward page with no new items stops further backward paging,
                            // even if the server reported hasPrevious.
                            canLoadPreviousVideos = false
                        } else if (!pageResult.hasNext) {
                            canLoadMoreVideos = false
                        }
                        persistFavoriteSessionPaging(
                            snapshotToken = favoriteAndHistorySnapshotToken,
                            hasMore = canLoadMoreVideos,
                            hasPrevious = canLoadPreviousVideos,
                        )
                        setState {
                            copy(
                                nextPageLoading = false,
                                hasReachedEnd = !canLoadMoreVideos,
                            )
                        }
                    } else if (prepend) {
                        val mergedItems = newItems + state.value.videos.items
                        // Prepending shifts every existing item down by the number of inserted
                        // items, so the index moves by the same amount and the same video stays
                        // current. For example, index 2 with 10 new items becomes 12.
                        val newIndex = state.value.currentIndex + newItems.size
                        val updatedVideos =
                            state.value.videos.copy(
                                items = mergedItems,
                            )
                        persistFavoriteSessionPaging(
                            videos = updatedVideos,
                            currentIndex = newIndex,
                            snapshotToken = favoriteAndHistorySnapshotToken,
                            hasMore = canLoadMoreVideos,
                            hasPrevious = canLoadPreviousVideos,
                        )
                        setState {
                            copy(
                                manualPageEntryId = updatedVideos.items.getOrNull(newIndex)?.id.orEmpty(),
                                videos = updatedVideos,
                                currentIndex = newIndex,
                                nextPageLoading = false,
                                hasReachedEnd = !canLoadMoreVideos,
                                feedSessionEpoch = feedSessionEpoch + 1,
                            )
                        }
                    } else {
                        val mergedItems = state.value.videos.items + newItems
                        val updatedVideos =
                            state.value.videos.copy(
                                items = mergedItems,
                            )
                        persistFavoriteSessionPaging(
                            videos = updatedVideos,
                            snapshotToken = favoriteAndHistorySnapshotToken,
                            hasMore = canLoadMoreVideos,
                            hasPrevious = canLoadPreviousVideos,
                        )
                        setState {
                            copy(
                                videos = updatedVideos,
                                nextPageLoading = false,
                                hasReachedEnd = !canLoadMoreVideos,
                            )
                        }
                    }
                }

                is AppResult.Failure -> {
                    // A business message from the server is shown as it is; otherwise a generic
                    // failure string is shown.
                    val msg = result.error.userFacingBizMessageOrNull()
                    if (msg != null) {
                        sendEffect(VideoPlayerUiEffect.ShowToastMessage(msg))
                    } else {
                        sendEffect(
                            VideoPlayerUiEffect.ShowToastRes(
                                R.string.news_operation_failed,
                            ),
                        )
                    }
                    setState {
                        copy(
                            nextPageLoading = false,
                        )
                    }
                }
            }
            // The direction's loading flag is cleared after both success and failure, once the
            // request has finished.
            if (prepend) {
                isLoadingPreviousVideos = false
            } else {
                isLoadingMoreVideos = false
            }
        }
    }

    private fun persistFavoriteSessionPaging(
        videos: PagedListUiState<NewsUiItem>? = null,
        currentIndex: Int? = null,
        snapshotToken: String?,
        hasMore: Boolean,
        hasPrevious: Boolean,
    ) {
        // Only tabbed feeds keep paging state in the session store, and nothing is written without
        // an active session.
        if (!isTabbedFeed()) return
        val session = feedSessionStore.activeSession() ?: return
        feedSessionStore.put(
            session.copy(
                videos = videos ?: state.value.videos,
                currentIndex = currentIndex ?: state.value.currentIndex,
                snapshotToken = snapshotToken,
                hasMore = hasMore,
                hasPrevious = hasPrevious,
                hasReachedEnd = true,
            ),
        )
    }

    /**
     * 在列表中定位落点：先按 [preferredId] 匹配，找不到时使用范围内的 [apiIndex]，否则为 0。
     */
    private fun resolveFavoriteAndHistoryIndex(
        items: List<NewsUiItem>,
        preferredId: String?,
        apiIndex: Int?,
    ): Int =
        when {
            items.isEmpty() -> 0
            else -> {
                // A match by id wins. An apiIndex outside the list bounds, or a missing one, gives
                // 0.
                val byId = items.indexOfFirst { it.id == preferredId }
                if (byId >= 0) byId
                else if (apiIndex != null && apiIndex in items.indices) apiIndex
                else 0
            }
        }

}
