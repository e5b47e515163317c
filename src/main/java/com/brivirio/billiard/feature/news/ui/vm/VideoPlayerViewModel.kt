package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.data.repository.ShareRepository
import com.brivirio.billiard.core.data.repository.TrackBizType
import com.brivirio.billiard.core.data.repository.TrackRepository
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey

private const val USER_VIDEOS_PAGE_SIZE = 10

class VideoPlayerViewModel(
    private val repository: DataRepository,
    private val shareRepository: ShareRepository,
    private val trackRepository: TrackRepository,
    private val configRepository: ConfigRepository,
    private val initialVideoUrl: String,
    private val initialContentId: String = "",
    private val requestedFeedMode: VideoPlayerFeedMode = VideoPlayerFeedMode.Single,
    private val initialPlayerName: String = "",
    /** 收藏/浏览历史入口语义：favorite|history（仅 FavoriteAndHistory 时有意义） */
    private val initialFavoriteAndHistorySourceType: String = ""
) : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>(
    VideoPlayerUiState()
) {

    private val detailCache = mutableMapOf<String, NewsDetail>()

    private val commentLikeCoordinator = LatestDesiredToggleCoordinator<String>()
    private val favoriteCoordinator = LatestDesiredToggleCoordinator<String>()
    private var favoriteAndHistorySnapshotToken: String? = null

    /**
     * -1 means no video index has had its comments loaded yet.
     */
    private var loadedIndexForComments = -1
    private var feedMode: VideoPlayerFeedMode = VideoPlayerFeedMode.Single

    private var categoryId: String? = null
    private var seedContentId: String = ""
    /** PlayerVideos：seed 视频主播名，用于拉取「他的视频」列表 */
    private var playerName: String = ""
    private var favoriteAndHistorySourceType: String = ""

    private val videosPager = VideoPlayerVideosPager(repository = repository, pageSize = USER_VIDEOS_PAGE_SIZE)

    private val repliesPager = VideoPlayerRepliesPager(repository)

    /** 底部 Tab 持久会话 */
    private val feedSessionStore = VideoFeedSessionStore()

    private var canLoadMoreVideos = false
    /** 左滑到首屏时是否继续向更新页拉 */
    private var canLoadPreviousVideos = false
    private var pendingFavoriteAnchor = false

    /**
     * Pages are keyed by the current video's id; an out-of-range currentIndex gives the key "".
     */
    private val commentsPagingController: PagedListController<NewsCommentUiItem, String> = PagedListController(
        viewModelScope,
        { state.value.commentsPaging },
        { newPagingState ->
            setState { copy(commentsPaging = newPagingState) }
        },
        { contentId, pageNum, pageSize ->
            loadCommentsPage(contentId, pageNum, pageSize)
        },
        // 评论分页的 key：当前播放视频的 contentId
        { state.value.videos.items.getOrNull(state.value.currentIndex)?.id ?: "" },
        { existing, incoming ->
            mergeItemsByStableKey(existing, incoming) { item -> item.replyId }
        },
        initialPageNum = 1,
        pageSize = 10
    )

    private var isLoadingPreviousVideos = false
    private var isLoadingMoreVideos = false
    private var isSwitchingFeedTab = false
    private var commentDeleting = false

    init {
        val holder = VideoListHolder
        val contentIds = holder.contentIds
        val sourceType = holder.favoriteAndHistorySourceType?.trim() ?: ""
        // The favorite/history check must come before the plain list check: both need a non-empty
        // list, and only a non-blank source type tells them apart.
        if (contentIds.items.isNotEmpty() && sourceType.isNotEmpty()) {
            // 收藏/浏览历史列表进入
            feedMode = VideoPlayerFeedMode.FavoriteAndHistory
            favoriteAndHistorySourceType = sourceType
            categoryId = holder.categoryId
            canLoadMoreVideos = true
            canLoadPreviousVideos = false
            // Here the seed is the first list item, not the item at initialIndex as in the
            // feed-tab path.
            seedContentId = contentIds.items.firstOrNull()?.id ?: ""
            // coerceIn is safe here only because the list is non-empty; with zero items the range
            // would be 0..-1 and coerceIn would throw.
            val initialIndex = holder.initialIndex.coerceIn(0, contentIds.items.size - 1)
            setState {
                copy(
                    contentId = contentIds.items[initialIndex].id,
                    categoryId = holder.categoryId ?: "",
                    categoryName = "浏览",
                    videos = contentIds,
                    currentIndex = initialIndex,
                    isLoading = false,
                    noMoreVideos = false,
                    feedTabs = emptyList(),
                    activeFeedTabKey = "recommend"
                )
            }
        } else if (contentIds.items.isNotEmpty()) {
            // 信息流列表进入：带底部 Tab
            feedMode = VideoPlayerFeedMode.FeedCursor
            categoryId = holder.categoryId
            canLoadMoreVideos = holder.canLoadMore
            canLoadPreviousVideos = false
            // Same clamping as above: an out-of-range holder index becomes the first or last item,
            // e.g. 7 with 5 items becomes 4.
            val initialIndex = holder.initialIndex.coerceIn(0, contentIds.items.size - 1)
            // Only the exact key "favorite" seeds the favorite session; any other value, including
            // null, falls back to the recommend session.
            if (holder.preferredTabKey == "favorite") {
                feedSessionStore.seedFavorite(contentIds, initialIndex, holder.canLoadMore)
                pendingFavoriteAnchor = true
                seedContentId = contentIds.items.getOrNull(initialIndex)?.id ?: ""
            } else {
                feedSessionStore.seedRecommend(contentIds, initialIndex, holder.canLoadMore)
            }
            val activeTabKey = feedSessionStore.activeTabKey
            val activeTabName = feedSessionStore.activeSession()?.tab?.tabName ?: ""
            setState {
                // Title fallback order: the holder's name, then the active tab's name, then "全部".
                val categoryName = (holder.categoryName ?: "").ifBlank {
                    activeTabName.ifBlank { "全部" }
                }
                copy(
                    contentId = contentIds.items[initialIndex].id,
                    categoryId = holder.categoryId ?: "",
                    categoryName = categoryName,
                    videos = contentIds,
                    currentIndex = initialIndex,
                    isLoading = false,
                    noMoreVideos = !holder.canLoadMore,
                    feedTabs = feedSessionStore.tabs,
                    activeFeedTabKey = activeTabKey
                )
            }
        } else if (initialContentId.isNotBlank()) {
            seedContentId = initialContentId
            if (requestedFeedMode == VideoPlayerFeedMode.FavoriteAndHistory) {
                feedMode = VideoPlayerFeedMode.FavoriteAndHistory
                // A blank source type is treated as "history"; only exactly "favorite" gives the
                // "收藏" title.
                val resolvedSourceType = initialFavoriteAndHistorySourceType.trim().ifBlank { "history" }
                favoriteAndHistorySourceType = resolvedSourceType
                canLoadMoreVideos = true
                canLoadPreviousVideos = false
                val seedItem = NewsUiItem(
                    id = initialContentId,
                    title = "",
                    summary = "",
                    publishTime = RelativeTime.JustNow,
                    videoUrl = initialVideoUrl,
                    contentType = 1
                )
                setState {
                    copy(
                        contentId = initialContentId,
                        categoryName = if (resolvedSourceType == "favorite") "收藏" else "浏览",
                        videos = PagedListUiState(items = listOf(seedItem)),
                        currentIndex = 0,
                        isLoading = false,
                        noMoreVideos = false,
                        feedTabs = emptyList()
                    )
                }
            } else if (requestedFeedMode == VideoPlayerFeedMode.FeedByContent) {
                feedMode = VideoPlayerFeedMode.FeedByContent
                canLoadMoreVideos = true
                val seedItem = NewsUiItem(
                    id = initialContentId,
                    title = "",
                    summary = "",
                    publishTime = RelativeTime.JustNow,
                    videoUrl = initialVideoUrl,
                    contentType = 1
                )
                val seedVideos = PagedListUiState(items = listOf(seedItem))
                // A single seed item is all that is known, so the session starts with more pages
                // assumed to be loadable.
                feedSessionStore.seedRecommend(seedVideos, 0, true)
                setState {
                    copy(
                        contentId = initialContentId,
                        categoryName = "推荐",
                        videos = seedVideos,
                        currentIndex = 0,
                        isLoading = false,
                        noMoreVideos = false,
                        feedTabs = feedSessionStore.tabs,
                        activeFeedTabKey = "recommend"
                    )
                }
            } else if (requestedFeedMode == VideoPlayerFeedMode.PlayerVideos && initialPlayerName.isNotBlank()) {
                // Reached only with a non-blank player name; a blank name falls through to Single
                // mode.
                feedMode = VideoPlayerFeedMode.PlayerVideos
                playerName = initialPlayerName.trim()
                canLoadMoreVideos = true
                setState {
                    copy(
                        contentId = initialContentId,
                        videos = PagedListUiState(items = emptyList()),
                        currentIndex = 0,
                        isLoading = true
                    )
                }
                // The list starts empty with isLoading set, so the UI shows loading until this
                // load fills it.
                loadSingleVideo(initialContentId)
            } else {
                feedMode = VideoPlayerFeedMode.Single
                canLoadMoreVideos = false
                setState {
                    copy(
                        contentId = initialContentId,
                        videos = PagedListUiState(items = emptyList()),
                        currentIndex = 0,
                        isLoading = true
                    )
                }
                loadSingleVideo(initialContentId)
            }
        } else {
            feedMode = VideoPlayerFeedMode.Single
            setState {
                copy(
                    videos = PagedListUiState(items = emptyList()),
                    currentIndex = 0
                )
            }
        }
        // VideoListHolder is read once above and then emptied, so a later VideoPlayerViewModel
        // created without a fresh hand-off does not reopen this same list.
        VideoListHolder.clear()
        // In the no-content branch contentId keeps its default, and cacheRead skips blank ids.
        cacheRead(state.value.contentId.trim())
    }

    /**
     * Only these two modes show the bottom feed tabs.
     */
    private fun isTabbedFeed(): Boolean = feedMode == VideoPlayerFeedMode.FeedCursor || feedMode == VideoPlayerFeedMode.FeedByContent

    private fun isFavoriteAndHistoryFeed(): Boolean =
        feedMode == VideoPlayerFeedMode.FavoriteAndHistory

    /**
     * Never true outside tabbed feeds, whatever the session store holds.
     */
    private fun isActiveFavoriteTab(): Boolean =
        isTabbedFeed() && feedSessionStore.activeTabKey == "favorite"

    private fun cacheRead(contentId: String) {
        val trimmedId = contentId.trim()
        // Blank or whitespace-only ids are never tracked.
        if (trimmedId.isBlank()) return
        trackRepository.cacheRead(trimmedId, TrackBizType.VideoNews)
    }

    override fun onCleared() {
        // Reads queued by cacheRead are flushed before the base class clears the ViewModel.
        trackRepository.flushPendingReadsAsync()
        super.onCleared()
    }

    /**
     * Returns "" when the index is outside the loaded list.
     */
    fun getVideoUrl(index: Int): String = state.value.videos.items.getOrNull(index)?.videoUrl ?: ""

}
