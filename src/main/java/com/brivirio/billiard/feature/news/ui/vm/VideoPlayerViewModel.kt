/*
 * Runs a swipeable video player screen: it builds the video list from one of several entry paths,
 * pages more videos forward or backward, and loads comments, replies and actions for whichever
 * video is current. The constructor picks a feed mode once, and that mode routes every later load:
 * a tabbed feed with per-tab sessions, a favorite/history timeline, one author's videos, or a
 * single video. Events arrive through onEvent. Enter starts the first remote loads, and each
 * SwitchVideo saves the position, reloads comments and prefetches near either end of the list.
 * Boolean in-flight flags and loadedIndexForComments are shared across coroutines, so overlapping
 * loads and repeated comment loads are skipped. Likes, favorites and shares update the item by id
 * optimistically, and the likes and favorites roll back on failure.
 */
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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.text.takeUtf16Text
import com.brivirio.billiard.core.common.text.utf16Length
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.ShareBizType
import com.brivirio.billiard.core.data.repository.VideoFeedTab
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.launch

/**
 * Page size handed to videosPager, which pages the author's video list in PlayerVideos mode.
 */
private const val USER_VIDEOS_PAGE_SIZE = 10

/**
 * The initialVideoUrl, initialContentId, requestedFeedMode, initialPlayerName and favorite/history
 * source parameters are read only when VideoListHolder has no items. A list in the holder takes
 * priority over them during init.
 */
class VideoPlayerViewModel(
    internal val repository: DataRepository,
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

    /**
     * Keyed by comment id. toggleCommentLike asks it for the state to display and whether to start
     * a request, drainCommentLike keeps sending while it reports an expected request state, and
     * loadCommentsPage overlays its desired states on freshly loaded comments.
     */
    private val commentLikeCoordinator = LatestDesiredToggleCoordinator<String>()
    private val favoriteCoordinator = LatestDesiredToggleCoordinator<String>()
    /**
     * Token sent only with "history" page requests. A response with a null or blank token keeps
     * the old value. It is also copied into and restored from sessions whose tab type is 0.
     */
    private var favoriteAndHistorySnapshotToken: String? = null

    /**
     * Index of the video whose comments were last loaded. -1 means none, so the first
     * loadCommentsForCurrent always proceeds. Because the marker holds an index rather than an id,
     * switchFeedTab resets it, since the same index in another tab is a different video.
     */
    private var loadedIndexForComments = -1
    /**
     * Chosen once in init and read by loadMoreVideos, loadSingleVideo and the isXxxFeed helpers to
     * decide which pager or endpoint serves the list.
     */
    private var feedMode: VideoPlayerFeedMode = VideoPlayerFeedMode.Single

    private var categoryId: String? = null
    /**
     * Fallback anchor id for loadFavoriteAndHistoryAnchor when the current contentId is blank;
     * also passed to videosPager.loadNext.
     */
    private var seedContentId: String = ""
    /** PlayerVideos：seed 视频主播名，用于拉取「他的视频」列表 */
    private var playerName: String = ""
    /**
     * Either "favorite" or "history" once set. While it is blank in FavoriteAndHistory mode,
     * loadFavoriteAndHistoryPage returns without requesting.
     */
    private var favoriteAndHistorySourceType: String = ""

    private val videosPager = VideoPlayerVideosPager(repository = repository, pageSize = USER_VIDEOS_PAGE_SIZE)

    /**
     * Holds reply paging per parent comment id. Every pager is cleared when comments reload for a
     * new video, on pull-to-refresh and after a reply is posted; one parent's pager is cleared
     * when it collapses.
     */
    internal val repliesPager = VideoPlayerRepliesPager(repository)

    /** 底部 Tab 持久会话 */
    internal val feedSessionStore = VideoFeedSessionStore()

    /**
     * Gates loadMoreVideos. Each page response rewrites it from hasNext or hasMore, and it is
     * copied into the active tab session so switching tabs restores it.
     */
    internal var canLoadMoreVideos = false
    /** 左滑到首屏时是否继续向更新页拉 */
    internal var canLoadPreviousVideos = false
    /**
     * Set when the list arrives from the holder with preferred tab "favorite". loadFeedTabs
     * consumes it after the tab list is known and loads the favorite anchor. A favorite fallback
     * applied by the session store clears it instead.
     */
    private var pendingFavoriteAnchor = false

    /**
     * Drives top-level comment paging. It reads and writes state.commentsPaging, loads through
     * loadCommentsPage, and keys pages by the current video's id (empty string when no video is
     * current). The merge keeps one entry per comment id, and page numbers start at 1.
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
            mergeItemsByStableKey(existing, incoming) { item -> item.id }
        },
        firstPageNum = 1,
        defaultPageSize = 10
    )

    /**
     * These in-flight flags keep a direction or action from running twice. isLoadingMoreVideos
     * also blocks the favorite anchor load, because both fill the same list.
     */
    private var isLoadingPreviousVideos = false
    internal var isLoadingMoreVideos = false
    internal var isSwitchingFeedTab = false
    private var commentDeleting = false

    /**
     * Picks the entry path in priority order: holder list plus source type gives
     * FavoriteAndHistory, holder list alone gives FeedCursor, then initialContentId with
     * requestedFeedMode, and otherwise an empty Single player. Remote loading waits for the Enter
     * event, except the Single and PlayerVideos paths, which start loadSingleVideo here.
     */
    init {
        val holder = VideoListHolder
        val contentIds = holder.contentIds
        // A null source type becomes "" and surrounding spaces are trimmed, so a whitespace-only
        // value counts as absent.
        val sourceType = holder.favoriteAndHistorySourceType?.trim() ?: ""
        if (contentIds.items.isNotEmpty() && sourceType.isNotEmpty()) {
            // 收藏/浏览历史列表进入
            feedMode = VideoPlayerFeedMode.FavoriteAndHistory
            favoriteAndHistorySourceType = sourceType
            categoryId = holder.categoryId
            // Enabled without a server answer; the anchor page loaded on Enter replaces both
            // paging flags with the real hasNext and hasPrevious.
            canLoadMoreVideos = true
            canLoadPreviousVideos = false
            seedContentId = contentIds.items.firstOrNull()?.id ?: ""
            // The branch guarantees a non-empty list, so the range is valid. With 5 items, an
            // initialIndex of 7 becomes 4 and -1 becomes 0.
            val initialIndex = holder.initialIndex.coerceIn(0, contentIds.items.size - 1)
            setState {
                copy(
                    contentId = contentIds.items[initialIndex].id,
                    categoryId = holder.categoryId ?: "",
                    contentSubCategory = "浏览",
                    videos = contentIds,
                    currentIndex = initialIndex,
                    loading = false,
                    allVideosLoaded = false,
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
            val initialIndex = holder.initialIndex.coerceIn(0, contentIds.items.size - 1)
            // For the favorite tab, the list is stored as the favorite session and the server
            // anchor load is postponed until loadFeedTabs knows the tabs.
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
                // Name precedence: the holder's category name, then the active session's tab name,
                // then the literal "全部".
                val categoryName = (holder.categoryName ?: "").ifBlank {
                    activeTabName.ifBlank { "全部" }
                }
                copy(
                    contentId = contentIds.items[initialIndex].id,
                    categoryId = holder.categoryId ?: "",
                    contentSubCategory = categoryName,
                    videos = contentIds,
                    currentIndex = initialIndex,
                    loading = false,
                    allVideosLoaded = !holder.canLoadMore,
                    feedTabs = feedSessionStore.tabs,
                    activeFeedTabKey = activeTabKey
                )
            }
        } else if (initialContentId.isNotBlank()) {
            seedContentId = initialContentId
            if (requestedFeedMode == VideoPlayerFeedMode.FavoriteAndHistory) {
                feedMode = VideoPlayerFeedMode.FavoriteAndHistory
                // A blank source type defaults to "history" here, while
                // loadFavoriteAndHistoryAnchor defaults a blank stored type to "favorite".
                val resolvedSourceType = initialFavoriteAndHistorySourceType.trim().ifBlank { "history" }
                favoriteAndHistorySourceType = resolvedSourceType
                canLoadMoreVideos = true
                canLoadPreviousVideos = false
                // Placeholder carrying only id and URL. The anchor page replaces it, and
                // enrichSeedVideoIfNeeded fills it in if it stays the only item and its URL is
                // blank.
                val seedItem = NewsUiItem(
                    id = initialContentId,
                    title = "",
                    coverImage = "",
                    publishTime = RelativeTime.JustNow,
                    videoUrl = initialVideoUrl,
                    contentType = 1
                )
                setState {
                    copy(
                        contentId = initialContentId,
                        contentSubCategory = if (resolvedSourceType == "favorite") "收藏" else "浏览",
                        videos = PagedListUiState(items = listOf(seedItem)),
                        currentIndex = 0,
                        loading = false,
                        allVideosLoaded = false,
                        feedTabs = emptyList()
                    )
                }
            } else if (requestedFeedMode == VideoPlayerFeedMode.FeedByContent) {
                feedMode = VideoPlayerFeedMode.FeedByContent
                canLoadMoreVideos = true
                val seedItem = NewsUiItem(
                    id = initialContentId,
                    title = "",
                    coverImage = "",
                    publishTime = RelativeTime.JustNow,
                    videoUrl = initialVideoUrl,
                    contentType = 1
                )
                val seedVideos = PagedListUiState(items = listOf(seedItem))
                // The recommend session starts with just the seed item at index 0 and hasMore
                // true, so Enter → loadFeedTabs tops the list up through the feed cursor.
                feedSessionStore.seedRecommend(seedVideos, 0, true)
                setState {
                    copy(
                        contentId = initialContentId,
                        contentSubCategory = "推荐",
                        videos = seedVideos,
                        currentIndex = 0,
                        loading = false,
                        allVideosLoaded = false,
                        feedTabs = feedSessionStore.tabs,
                        activeFeedTabKey = "recommend"
                    )
                }
            } else if (requestedFeedMode == VideoPlayerFeedMode.PlayerVideos && initialPlayerName.isNotBlank()) {
                // Reached only when a player name is given; a blank name falls through to the
                // Single branch below.
                feedMode = VideoPlayerFeedMode.PlayerVideos
                playerName = initialPlayerName.trim()
                canLoadMoreVideos = true
                setState {
                    copy(
                        contentId = initialContentId,
                        videos = PagedListUiState(items = emptyList()),
                        currentIndex = 0,
                        loading = true
                    )
                }
                // In PlayerVideos mode, loadSingleVideo follows a successful detail load with
                // loadMoreVideos, which pages the author's videos.
                loadSingleVideo(initialContentId)
            } else {
                feedMode = VideoPlayerFeedMode.Single
                canLoadMoreVideos = false
                setState {
                    copy(
                        contentId = initialContentId,
                        videos = PagedListUiState(items = emptyList()),
                        currentIndex = 0,
                        loading = true
                    )
                }
                loadSingleVideo(initialContentId)
            }
        } else {
            // No list and no id: the player stays empty and every loader finds nothing to act on.
            feedMode = VideoPlayerFeedMode.Single
            setState {
                copy(
                    videos = PagedListUiState(items = emptyList()),
                    currentIndex = 0
                )
            }
        }
        // Runs only after every holder value has been copied into fields and state.
        VideoListHolder.clear()
        // In the empty branch the contentId is blank and cacheRead returns without recording.
        cacheRead(state.value.contentId.trim())
    }

    /**
     * Both feed modes show bottom tabs backed by feedSessionStore. The favorite and history mode
     * instead has one untabbed timeline.
     */
    private fun isTabbedFeed(): Boolean = feedMode == VideoPlayerFeedMode.FeedCursor || feedMode == VideoPlayerFeedMode.FeedByContent

    private fun isFavoriteAndHistoryFeed(): Boolean =
        feedMode == VideoPlayerFeedMode.FavoriteAndHistory

    /**
     * When this is true, forward and backward paging go to the favorites timeline instead of the
     * feed cursor.
     */
    private fun isActiveFavoriteTab(): Boolean =
        isTabbedFeed() && feedSessionStore.activeTabKey == "favorite"

    /**
     * Records the video as read for tracking; blank ids are ignored.
     */
    private fun cacheRead(contentId: String) {
        val trimmedId = contentId.trim()
        if (trimmedId.isBlank()) return
        trackRepository.cacheRead(trimmedId, TrackBizType.VideoNews)
    }

    /**
     * Pending reads are flushed before super.onCleared cancels viewModelScope.
     */
    override fun onCleared() {
        trackRepository.flushPendingReadsAsync()
        super.onCleared()
    }

    /**
     * Returns "" for an index outside the current list.
     */
    fun getVideoUrl(index: Int): String = state.value.videos.items.getOrNull(index)?.videoUrl ?: ""

    // ---- from piece 2

    override fun onEvent(event: VideoPlayerUiEvent) {
        when (event) {
            is VideoPlayerUiEvent.Enter -> {
                // Enter triggers the first remote load for the mode. Comments for the current
                // index load in every mode, and a later anchor result loads comments again only if
                // its landing index differs.
                if (isFavoriteAndHistoryFeed()) {
                    loadFavoriteAndHistoryAnchor()
                } else if (isTabbedFeed()) {
                    loadFeedTabs()
                }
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
            is VideoPlayerUiEvent.ConsumeScrollCommentsToTop -> setState { copy(pendingScrollCommentsToTop = false) }
            is VideoPlayerUiEvent.SwitchFeedTab -> switchFeedTab(event.tabKey, event.progressByContentId)
            is VideoPlayerUiEvent.ConsumePendingProgress -> setState { copy(pendingProgressByContentId = emptyMap()) }
        }
    }

    /**
     * Empty string when no profile is cached; deleteComment treats that as not allowed.
     */
    fun currentUserId(): String = repository.getCachedUserProfile()?.userId.orEmpty()


    /**
     * Builds a preview from the tab session's current item without switching tabs. A missing
     * session gives empty strings, zero sizes and anchor index 0. isEmpty is true only for an
     * initialized session with no items.
     */
    fun tabPreview(tabKey: String): FeedTabPreviewUi {
        val session = feedSessionStore.get(tabKey)
        val preview = session?.videos?.items?.getOrNull(session.currentIndex)
        return FeedTabPreviewUi(
            tabKey = tabKey,
            contentId = preview?.id.orEmpty(),
            coverImage = preview?.coverImage.orEmpty(),
            videoUrl = preview?.videoUrl.orEmpty(),
            width = preview?.width ?: 0,
            height = preview?.height ?: 0,
            initialized = session?.initialized == true,
            isEmpty = session?.initialized == true && session.videos.items.isEmpty(),
            anchorIndex = session?.currentIndex ?: 0,
        )
    }

    /**
     * Ignores indexes outside the list and a repeat of the current index. In tabbed feeds the new
     * index is saved into the active session before comments reload and the read is recorded.
     */
    private fun switchVideo(newIndex: Int) {
        val videos = state.value.videos
        if (newIndex in videos.items.indices && newIndex != state.value.currentIndex) {
            setState {
                copy(
                    contentId = videos.items[newIndex].id,
                    currentIndex = newIndex,
                )
            }
            if (isTabbedFeed()) {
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

    /**
     * Routes by mode. In both tabbed modes the favorite tab pages the favorites timeline "next"
     * and other tabs use the feed cursor. Single never loads more.
     */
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
            VideoPlayerFeedMode.Single -> Unit
        }
    }

    /**
     * Only the favorite/history timeline can page backward, so in other modes this does nothing
     * even when canLoadPreviousVideos is set.
     */
    private fun loadPreviousVideos() {
        if (isLoadingPreviousVideos || !canLoadPreviousVideos) return
        if (isFavoriteAndHistoryFeed() || isActiveFavoriteTab()) {
            loadFavoriteAndHistoryPage("previous", true)
        }
    }

    /**
     * The flag is set synchronously, before the coroutine starts, so a second call made in the
     * meantime returns early in loadMoreVideos. Without an active session nothing is requested.
     */
    private fun loadMoreVideosByFeedCursor() {
        val session = feedSessionStore.activeSession() ?: return
        isLoadingMoreVideos = true
        viewModelScope.launch {
            loadMoreVideosByFeedCursorPage(session)
        }
    }



    /**
     * Loads one page centered on the anchor with no token and no direction. Source precedence is
     * the override, then the stored type, then "favorite". The anchor is the current contentId, or
     * seedContentId when that is blank.
     */
    private fun loadFavoriteAndHistoryAnchor(sourceTypeOverride: String? = null) {
        val sourceType = sourceTypeOverride ?: favoriteAndHistorySourceType.takeIf { it.isNotBlank() } ?: "favorite"
        val anchorId = state.value.contentId.trim().ifBlank { seedContentId }
        if (anchorId.isBlank() || isLoadingMoreVideos) return
        isLoadingMoreVideos = true
        setState { copy(loading = true) }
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
                    // Only history keeps a snapshot token; a null or blank token in the response
                    // keeps the previous value.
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
                    // An empty page keeps the current list, such as the seed item, rather than
                    // blanking the player.
                    val pagedVideos = if (videos.isEmpty()) state.value.videos else PagedListUiState(videos)
                    val currentIndex = if (pagedVideos.items.isEmpty()) {
                        0
                    } else {
                        resolvedIndex.coerceIn(0, pagedVideos.items.lastIndex)
                    }
                    // On the favorite tab of a tabbed feed, the result goes into the active
                    // session with a null token and the tab is marked "favorite". The epoch bump
                    // tells the UI the list was replaced.
                    if (isTabbedFeed()) {
                        persistFavoriteSessionPaging(
                            videos = pagedVideos,
                            currentIndex = currentIndex,
                            snapshotToken = null,
                            hasMore = canLoadMoreVideos,
                            hasPrevious = canLoadPreviousVideos,
                        )
                        setState {
                            copy(
                                loading = false,
                                contentId = pagedVideos.items.getOrNull(currentIndex)?.id.orEmpty(),
                                contentSubCategory = "收藏",
                                videos = pagedVideos,
                                currentIndex = currentIndex,
                                allVideosLoaded = !canLoadMoreVideos,
                                activeFeedTabKey = "favorite",
                                feedSessionEpoch = feedSessionEpoch + 1,
                            )
                        }
                    } else {
                        setState {
                            copy(
                                loading = false,
                                contentId = pagedVideos.items.getOrNull(currentIndex)?.id.orEmpty(),
                                videos = pagedVideos,
                                currentIndex = currentIndex,
                                allVideosLoaded = !canLoadMoreVideos,
                                feedTabs = emptyList(),
                                feedSessionEpoch = feedSessionEpoch + 1,
                            )
                        }
                    }
                    if (videos.isNotEmpty()) loadCommentsForCurrent()
                    // Cleared before the follow-up prefetch below; otherwise loadMoreVideos would
                    // see the flag and return early.
                    isLoadingMoreVideos = false
                    // Prefetch forward when the page is short or the landing point is near its
                    // end. 3 items always qualify; with 20 items, index 16 qualifies because 16 >
                    // 15.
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
                    // Paging stops in both directions and the list is marked fully loaded. A lone
                    // seed item may still get its details from enrichSeedVideoIfNeeded.
                    canLoadMoreVideos = false
                    canLoadPreviousVideos = false
                    val message = result.error.userFacingBizMessageOrNull()
                    if (message == null) {
                        sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed))
                    } else {
                        sendEffect(VideoPlayerUiEffect.ShowToastMessage(message))
                    }
                    isLoadingMoreVideos = false
                    setState { copy(loading = false, allVideosLoaded = true) }
                    enrichSeedVideoIfNeeded()
                }
            }
        }
    }

    // ---- from piece 3
    /**
     * 我的收藏/历史锚点加载后的状态：当前列表不超过一条时标记下一页加载中。
     */
    private fun loadFavoriteAndHistoryAnchorState(state: VideoPlayerUiState): VideoPlayerUiState =
        state.copy(
            loading = this.state.value.videos.items.size <= 1,
        )

    /**
     * 我的收藏/历史（服务端时间轴快照）：以当前列表首/尾条目为边界，按 [direction] 翻页；
     * [prepend] 为 true 时向列表前插入，否则追加到列表末尾。
     */
    private fun loadFavoriteAndHistoryPage(direction: String, prepend: Boolean) {
        // On the favorite tab of a tabbed feed the source is always "favorite"; only the untabbed
        // timeline uses the stored source type.
        val sourceType =
            if (isFavoriteAndHistoryFeed()) favoriteAndHistorySourceType else "favorite"
        if (sourceType.isBlank()) return

        // The cursor is the first item's id when paging backward and the last item's id when
        // paging forward. With an empty list nothing is sent and no flag is set.
        val cursor =
            if (prepend) {
                state.value.videos.items.firstOrNull()?.id
            } else {
                state.value.videos.items.lastOrNull()?.id
            }
        if (cursor.isNullOrBlank()) return

        if (prepend) {
            isLoadingPreviousVideos = true
        } else {
            isLoadingMoreVideos = true
        }
        viewModelScope.launch {
            // The session is read inside the coroutine, so the token fallback uses the tab active
            // when the request is built.
            val session = feedSessionStore.activeSession()
            // 仅历史携带快照 token，收藏不携带。
            val tokenToSend =
                if (sourceType == "history") {
                    // The ViewModel's own token takes precedence over the one stored in the
                    // session.
                    favoriteAndHistorySnapshotToken ?: session?.snapshotToken
                } else {
                    null
                }

            when (
                val result =
                    repository.loadVideoFavoriteAndHistoryPage(
                        sourceType = sourceType,
                        contentId = cursor,
                        snapshotToken = tokenToSend,
                        direction = direction,
                        pageSize = FAVORITE_HISTORY_PAGE_SIZE,
                    )
            ) {
                is AppResult.Success -> {
                    val pageResult = result.value
                    // 历史：响应 snapshotToken 为空时沿用当前快照 token。
                    if (sourceType == "history") {
                        favoriteAndHistorySnapshotToken =
                            pageResult.snapshotToken?.takeIf { it.isNotBlank() }
                                ?: favoriteAndHistorySnapshotToken
                    }

                    val pageItems = pageResult.items.map { it.toVideoUiItem() }
                    // Example: a page of [a, b, c] where b is already listed yields new items [a,
                    // c].
                    val existingIds =
                        state.value.videos.items.map { item -> item.id }.toSet()
                    val newItems = pageItems.filterNot { item -> item.id in existingIds }

                    canLoadMoreVideos = pageResult.hasNext
                    canLoadPreviousVideos = pageResult.hasPrevious

                    // A page of only duplicates stops backward paging outright. Forward paging
                    // stops only if the server also reports no next page, so hasNext true keeps
                    // the flag on. The session keeps the current list because no videos are
                    // passed.
                    if (newItems.isEmpty()) {
                        if (prepend) {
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
                                loading = false,
                                allVideosLoaded = !canLoadMoreVideos,
                            )
                        }
                    } else if (prepend) {
                        // Prepending moves the current video down, so the index shifts by the
                        // insert count to keep the same video playing. With current index 2 and 3
                        // inserted items it becomes 5.
                        val mergedItems = newItems + state.value.videos.items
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
                                contentId = updatedVideos.items.getOrNull(newIndex)?.id.orEmpty(),
                                videos = updatedVideos,
                                currentIndex = newIndex,
                                loading = false,
                                allVideosLoaded = !canLoadMoreVideos,
                                feedSessionEpoch = feedSessionEpoch + 1,
                            )
                        }
                    } else {
                        // Appending leaves the current index valid, so no index change or epoch
                        // bump is needed.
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
                                loading = false,
                                allVideosLoaded = !canLoadMoreVideos,
                            )
                        }
                    }
                }

                is AppResult.Failure -> {
                    // The paging flags stay as they were, so a later swipe near an edge can retry
                    // the same direction.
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
                            loading = false,
                        )
                    }
                }
            }
            // Cleared after either outcome so the next swipe near that edge can request again.
            if (prepend) {
                isLoadingPreviousVideos = false
            } else {
                isLoadingMoreVideos = false
            }
        }
    }

    /**
     * Writes paging results into the active session of a tabbed feed and marks it initialized. A
     * null videos or currentIndex argument falls back to the value in state; untabbed modes skip
     * the write.
     */
    private fun persistFavoriteSessionPaging(
        videos: PagedListUiState<NewsUiItem>? = null,
        currentIndex: Int? = null,
        snapshotToken: String?,
        hasMore: Boolean,
        hasPrevious: Boolean,
    ) {
        if (!isTabbedFeed()) return
        val session = feedSessionStore.activeSession() ?: return
        feedSessionStore.put(
            session.copy(
                videos = videos ?: state.value.videos,
                currentIndex = currentIndex ?: state.value.currentIndex,
                snapshotToken = snapshotToken,
                hasMore = hasMore,
                hasPrevious = hasPrevious,
                initialized = true,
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
                // Example: for items [x, y, z], preferred y gives 1. If the preferred id is
                // absent, apiIndex 2 gives 2, while apiIndex 5 or null gives 0.
                val byId = items.indexOfFirst { it.id == preferredId }
                if (byId >= 0) byId
                else if (apiIndex != null && apiIndex in items.indices) apiIndex
                else 0
            }
        }

    // ---- from piece 4

    private fun loadFeedTabs() {
        // Publishes the server tab list and then decides the first load. An empty list, or a
        // failure when no tabs are shown yet, falls back to a single tab ("推荐", 1).
        viewModelScope.launch {
            when (val result = repository.loadVideoFeedTabs()) {
                is AppResult.Success -> {
                    feedSessionStore.setTabs(result.value.ifEmpty { listOf(VideoFeedTab("推荐", 1)) })
                    // When this returns true, the session store has changed the active session.
                    // That session is reapplied with an epoch bump, and the postponed favorite
                    // anchor is dropped.
                    val fallbackApplied = feedSessionStore.fallbackFavoriteIfMissing()
                    if (fallbackApplied) {
                        pendingFavoriteAnchor = false
                    }
                    val session = feedSessionStore.activeSession()
                    if (fallbackApplied && session != null) {
                        canLoadMoreVideos = session.hasMore
                        applyFeedSession(session, bumpEpoch = true)
                    }
                    // The subtitle becomes the active tab's name when it is non-blank; otherwise
                    // the previous value is kept.
                    setState {
                        copy(
                            contentSubCategory = session?.tab?.tabName?.takeIf { it.isNotBlank() } ?: contentSubCategory,
                            feedTabs = feedSessionStore.tabs,
                            activeFeedTabKey = feedSessionStore.activeTabKey,
                        )
                    }
                }

                is AppResult.Failure -> {
                    if (feedSessionStore.fallbackFavoriteIfMissing()) {
                        pendingFavoriteAnchor = false
                        feedSessionStore.activeSession()?.let { session ->
                            canLoadMoreVideos = session.hasMore
                            applyFeedSession(session, bumpEpoch = true)
                        }
                    }
                    // Tabs are published on failure only if none are shown yet; the store's
                    // existing tabs are reused before the default tab.
                    if (state.value.feedTabs.isEmpty()) {
                        feedSessionStore.setTabs(feedSessionStore.tabs.ifEmpty { listOf(VideoFeedTab("推荐", 1)) })
                        setState {
                            copy(
                                feedTabs = feedSessionStore.tabs,
                                activeFeedTabKey = feedSessionStore.activeTabKey,
                            )
                        }
                    }
                }
            }
            // Runs after either outcome: fills in a lone seed item, then loads the postponed
            // favorite anchor or, if the list has fewer than 5 videos, tops it up.
            enrichSeedVideoIfNeeded()
            if (pendingFavoriteAnchor && isActiveFavoriteTab()) {
                pendingFavoriteAnchor = false
                loadFavoriteAndHistoryAnchor(sourceTypeOverride = "favorite")
            } else if (canLoadMoreVideos && state.value.videos.items.size < 5 && !isLoadingMoreVideos) {
                loadMoreVideos()
            }
        }
    }

    /**
     * Acts only when the list has exactly one item and its video URL is blank. It loads the detail
     * and replaces both state and the active session's list. A null detail or a failure leaves the
     * placeholder in place.
     */
    private fun enrichSeedVideoIfNeeded() {
        val first = state.value.videos.items.singleOrNull() ?: return
        if (first.videoUrl.isNotBlank()) return
        viewModelScope.launch {
            when (val result = repository.loadNewsDetail(first.id)) {
                is AppResult.Success -> {
                    val full = result.value?.toVideoUiItem() ?: return@launch
                    val paged = PagedListUiState(items = listOf(full))
                    feedSessionStore.activeSession()?.let { currentSession ->
                        feedSessionStore.put(currentSession.copy(videos = paged))
                    }
                    setState {
                        copy(
                            contentId = full.id,
                            videos = paged,
                            loading = false,
                        )
                    }
                }

                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * Ignored outside tabbed feeds, for the tab already active, while another switch is running,
     * or for an unknown key. The leaving tab is saved with the player's playback progress before
     * the active key changes.
     */
    private fun switchFeedTab(tabKey: String, progressByContentId: Map<String, Long>) {
        if (!isTabbedFeed() || tabKey == feedSessionStore.activeTabKey || isSwitchingFeedTab) return
        val targetSession = feedSessionStore.get(tabKey) ?: return
        isSwitchingFeedTab = true
        rememberLeavingTab(progressByContentId)
        feedSessionStore.setActive(tabKey)
        // Clear the loaded-comments marker so comments load again for the new tab.
        loadedIndexForComments = -1
        // An already-initialized tab is restored from its session with an autoplay bump and needs
        // no network load; comments load only if its list has items.
        if (targetSession.initialized) {
            applyFeedSession(targetSession, bumpEpoch = true, requestImmediateAutoplay = true)
            isSwitchingFeedTab = false
            if (targetSession.videos.items.isNotEmpty()) {
                loadCommentsForCurrent()
            }
            return
        }
        // An uninitialized tab shows an empty, loading list and bumps both epochs. Pending
        // progress is cleared so the previous tab's positions are not applied to the new list.
        setState {
            copy(
                contentId = "",
                videos = PagedListUiState(items = emptyList()),
                currentIndex = 0,
                loading = true,
                activeFeedTabKey = tabKey,
                feedSessionEpoch = feedSessionEpoch + 1,
                feedAutoplayEpoch = feedAutoplayEpoch + 1,
                pendingProgressByContentId = emptyMap(),
            )
        }
        viewModelScope.launch {
            switchFeedTabLoad(targetSession, tabKey)
        }
    }

    /**
     * Saves the visible list, a clamped index, playback progress and both paging flags into the
     * active session. Example: currentIndex 8 with 5 items is saved as 4. A session counts as
     * initialized once it has ever held items.
     */
    private fun rememberLeavingTab(progressByContentId: Map<String, Long>) {
        val session = feedSessionStore.activeSession() ?: return
        val videos = state.value.videos
        val index = if (videos.items.isEmpty()) 0 else state.value.currentIndex.coerceIn(0, videos.items.lastIndex)
        feedSessionStore.put(
            session.copy(
                videos = videos,
                currentIndex = index,
                progressByContentId = progressByContentId,
                initialized = session.initialized || videos.items.isNotEmpty(),
                // Tab type 0 is the favorite and history feed.
                snapshotToken = if (session.tab.tabType == 0) {
                    favoriteAndHistorySnapshotToken
                } else {
                    session.snapshotToken
                },
                hasMore = canLoadMoreVideos,
                hasPrevious = canLoadPreviousVideos,
            ),
        )
    }

    /**
     * Restores a saved session into state and into the paging flags, and restores the snapshot
     * token for tab type 0. The index is clamped: an empty list uses range 0..0, so index 0 with
     * contentId "". The progress map becomes pending until the UI sends ConsumePendingProgress.
     */
    internal fun applyFeedSession(session: VideoFeedTabSession, bumpEpoch: Boolean, requestImmediateAutoplay: Boolean = false) {
        val coercedIndex = session.currentIndex.coerceIn(0, (session.videos.items.size - 1).coerceAtLeast(0))
        val contentId = session.videos.items.getOrNull(coercedIndex)?.id ?: ""
        canLoadMoreVideos = session.hasMore
        canLoadPreviousVideos = session.hasPrevious
        if (session.tab.tabType == 0) {
            favoriteAndHistorySnapshotToken = session.snapshotToken
        }
        setState {
            copy(
                contentId = contentId,
                videos = session.videos,
                currentIndex = coercedIndex,
                contentSubCategory = session.tab.tabName.ifBlank { contentSubCategory },
                allVideosLoaded = !session.hasMore,
                loading = false,
                activeFeedTabKey = session.tab.tabKey,
                pendingProgressByContentId = session.progressByContentId,
                feedSessionEpoch = if (bumpEpoch) feedSessionEpoch + 1 else feedSessionEpoch,
                feedAutoplayEpoch = if (requestImmediateAutoplay) feedAutoplayEpoch + 1 else feedAutoplayEpoch,
            )
        }
    }

    /**
     * Called on every video switch in tabbed feeds, so a later tab switch or tabPreview sees the
     * current list, position and paging flags.
     */
    private fun persistActiveSessionIndex(index: Int) {
        val session = feedSessionStore.activeSession() ?: return
        feedSessionStore.put(
            session.copy(
                videos = state.value.videos,
                currentIndex = index,
                hasMore = canLoadMoreVideos,
                hasPrevious = canLoadPreviousVideos,
                snapshotToken = if (session.tab.tabType == 0) {
                    favoriteAndHistorySnapshotToken
                } else {
                    session.snapshotToken
                },
            ),
        )
    }

    // ---- from piece 5

    private fun loadMoreVideosByPlayerSearch() {
        // Ids already listed are passed on, so the pager can skip them and knows the seed video.
        // On Failed, canLoadMoreVideos stays set, so the next switch near the end retries.
        isLoadingMoreVideos = true
        viewModelScope.launch {
            val existingIds = state.value.videos.items.map { it.id }.toSet()
            when (
                val outcome = videosPager.loadNext(
                    keyword = playerName,
                    existingIds = existingIds,
                    seedContentId = seedContentId,
                )
            ) {
                is VideoPlayerVideosPager.Outcome.Appended -> {
                    canLoadMoreVideos = outcome.hasMore
                    setState { copy(videos = videos.copy(items = videos.items + outcome.items), allVideosLoaded = !outcome.hasMore) }
                }
                VideoPlayerVideosPager.Outcome.Exhausted -> {
                    canLoadMoreVideos = false
                    setState { copy(allVideosLoaded = true) }
                }
                is VideoPlayerVideosPager.Outcome.Failed -> {
                    val msg = outcome.error.userFacingBizMessageOrNull()
                    sendEffect(
                        msg?.let { VideoPlayerUiEffect.ShowToastMessage(it) }
                            ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed),
                    )
                }
            }
            isLoadingMoreVideos = false
        }
    }

    private fun loadSingleVideo(contentId: String) {
        // A null detail only turns loading off and leaves the list empty. Success shows a one-item
        // list and loads its comments. Failure marks the list fully loaded and shows a toast.
        viewModelScope.launch {
            setState { copy(loading = true) }
            when (val result = repository.loadNewsDetail(contentId)) {
                is AppResult.Success -> {
                    val video = result.value?.toVideoUiItem() ?: run {
                        setState { copy(loading = false) }
                        return@launch
                    }
                    setState {
                        copy(
                            loading = false,
                            // Outside PlayerVideos mode there are no further videos to load.
                            allVideosLoaded = feedMode != VideoPlayerFeedMode.PlayerVideos,
                            currentIndex = 0,
                            contentId = video.id,
                            videos = PagedListUiState(items = listOf(video)),
                        )
                    }
                    loadCommentsForCurrent()
                    if (feedMode == VideoPlayerFeedMode.PlayerVideos) loadMoreVideos()
                }
                is AppResult.Failure -> {
                    setState { copy(loading = false, allVideosLoaded = true) }
                    sendEffect(
                        result.error.userFacingBizMessageOrNull()?.let { VideoPlayerUiEffect.ShowToastMessage(it) }
                            ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed),
                    )
                }
            }
        }
    }

    /**
     * Loads comments at most once per index until the marker is reset. It clears pending like
     * states, reply pagers, the draft and reply UI, then refreshes the first page for the current
     * video.
     */
    internal fun loadCommentsForCurrent() {
        val items = state.value.videos.items
        val idx = state.value.currentIndex
        if (idx !in items.indices) return
        if (idx == loadedIndexForComments) return
        loadedIndexForComments = idx
        commentLikeCoordinator.clear()
        repliesPager.clearAll()
        setState {
            copy(
                commentsPaging = PagedListUiState(
                    pageSize = COMMENT_PAGE_SIZE,
                ),
                commentDraft = "",
                expandedReplyCommentIds = emptySet(),
                replyLoadingCommentIds = emptySet(),
                replyPagingByParentId = emptyMap(),
            )
        }
        commentsPagingController.refresh()
    }

    /**
     * Pull-to-refresh: unlike loadCommentsForCurrent it skips the same-index check and keeps the
     * draft and pending like states, and it clears only reply expansion before reloading.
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
                expandedReplyCommentIds = emptySet(),
                replyLoadingCommentIds = emptySet(),
                replyPagingByParentId = emptyMap(),
            )
        }
        commentsPagingController.refresh()
    }

    /**
     * Loader used by commentsPagingController. beforeCount is the comment count held for that
     * video (0 if the video is not listed). The server count is applied to the video, and pending
     * like states override the server's liked flags.
     */
    private suspend fun loadCommentsPage(
        contentId: String,
        pageNum: Int,
        pageSize: Int,
        applyCommentCount: Boolean = true,
        syncLatestOnCountIncrease: Boolean = true,
    ): AppResult<PagedResult<NewsCommentUiItem>> {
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
                    syncLatestCommentsToTop(contentId)
                }

                return AppResult.Success(page)
            }
            is AppResult.Failure -> {
                return AppResult.Failure(r.error)
            }
        }
    }
    // ---- from piece 6
    // Reloads the first comments page and puts newly posted top-level comments in front of the
    // current list, but only while the same video is still shown.
    private suspend fun syncLatestCommentsToTop(contentId: String) {
        // Both flags are false so this nested first-page load neither rewrites the video's count
        // nor triggers another sync.
        when (val result = loadCommentsPage(
            contentId,
            1,
            COMMENTS_PAGE_SIZE,
            applyCommentCount = false,
            syncLatestOnCountIncrease = false
        )) {
            is AppResult.Success -> setState {
                // The check runs inside setState, so if the user swiped away while the request
                // ran, the state is returned unchanged.
                if (videos.items.getOrNull(currentIndex)?.id != contentId) return@setState this
                val merged = prependNewTopLevelComments(commentsPaging.items, result.value.items)
                // When the merge adds nothing, the same state object is returned instead of a copy
                // with equal items.
                if (merged.size == commentsPaging.items.size &&
                    merged.map { it.id } == commentsPaging.items.map { it.id }
                ) {
                    this
                } else {
                    copy(commentsPaging = commentsPaging.copy(items = merged))
                }
            }
            is AppResult.Failure -> Unit
        }
    }

    /**
     * Negative server counts are stored as 0, and an unchanged count skips setState.
     */
    private fun applyContentCommentCount(contentId: String, commentCount: Int) {
        val index = state.value.videos.items.indexOfFirst { it.id == contentId }
        if (index < 0) return
        val safeCount = commentCount.coerceAtLeast(0)
        if (state.value.videos.items[index].commentCount == safeCount) return
        setState {
            val items = videos.items.toMutableList()
            items[index] = items[index].copy(commentCount = safeCount)
            copy(videos = videos.copy(items = items))
        }
    }

    /**
     * Truncates to COMMENT_REPLY_MAX_LENGTH UTF-16 units. When text was cut, the draft stores the
     * shortened text and a too-long toast is sent from a coroutine.
     */
    private fun updateCommentDraft(text: String) {
        val safeText = text.takeUtf16Text(COMMENT_REPLY_MAX_LENGTH)
        setState { copy(commentDraft = safeText) }
        if (safeText != text) {
            viewModelScope.launch {
                sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_comment_reply_too_long))
            }
        }
    }
    // ---- from piece 7
    /** Posts the current draft as a top-level comment, or as a reply when a reply target is set. */
    private fun submitComment() {
        val item = state.value.videos.items.getOrNull(state.value.currentIndex) ?: return
        val newsId = item.id ?: return
        val content = state.value.commentDraft.trim()
        // Blank drafts and submits while one is in flight are ignored.
        if (content.isBlank() || state.value.commentSubmitting) return
        // Length is measured in UTF-16 units, the same unit updateCommentDraft truncates by.
        if (content.utf16Length() > 300) {
            viewModelScope.launch { sendEffect(VideoPlayerUiEffect.ShowToastRes(com.brivirio.billiard.feature.news.R.string.news_comment_reply_too_long)) }
            return
        }
        if (repository.isNewsPostingMuted) {
            viewModelScope.launch { sendEffect(VideoPlayerUiEffect.ShowToastRes(com.brivirio.billiard.feature.news.R.string.news_comment_reply_muted)) }
            return
        }

        val replyTarget = state.value.replyTarget
        val isTopLevelComment = replyTarget == null
        // Thread root: a reply target that is itself a reply gives its parentId. For example,
        // answering reply r2 under comment c1 gives c1; answering c1 directly gives c1.
        val replyParentId = replyTarget?.let { it.source.parentId ?: it.id }

        viewModelScope.launch {
            setState { copy(commentSubmitting = true) }
            try {
                val result = if (replyTarget != null) {
                    // commentId is the thread root, while parentId and replyToUserId keep the exact
                    // comment being answered.
                    val rootParentId = replyTarget.source.parentId ?: replyTarget.id
                    repository.postNewsReply(
                        newsId = newsId,
                        commentId = rootParentId,
                        content = content,
                        parentId = replyTarget.id,
                        replyToUserId = replyTarget.userId,
                    )
                } else {
                    repository.postNewsComment(newsId = newsId, content = content)
                }
                when (result) {
                    is AppResult.Success -> {
                        if (isTopLevelComment) {
                            // Only a top-level comment whose result is a non-blank String is
                            // reported to UmengTrack; the subtitle defaults to "全部".
                            val commentContent = (result.value as? String).orEmpty()
                            if (commentContent.isNotBlank()) {
                                val category = state.value.contentSubCategory.ifBlank { "全部" }
                                UmengTrack.contentComment(contentId = newsId, contentType = "video", categoryId = category, commentId = commentContent)
                            }
                        }
                        // The video's comment count rises for replies as well as top-level
                        // comments. The update is applied by id, so it lands even if the user
                        // swiped.
                        updateItemById(newsId) { it.copy(commentCount = it.commentCount + 1) }
                        if (!replyParentId.isNullOrBlank()) {
                            repliesPager.clear(replyParentId)
                        }
                        setState { val current = this;
                            // A reply bumps its parent's reply count and collapses the loaded replies of that parent.
                            val patchedComments = if (!replyParentId.isNullOrBlank()) {
                                current.comments
                                    .map { comment ->
                                        if (comment.id == replyParentId) {
                                            comment.copy(replyCount = comment.replyCount + 1)
                                        } else {
                                            comment
                                        }
                                    }
                                    .filterNot { it.source.parentId == replyParentId }
                            } else {
                                current.comments
                            }
                            current.copy(
                                commentsPaging = current.commentsPaging.copy(items = patchedComments),
                                commentDraft = "",
                                commentSubmitting = false,
                                replyTarget = null,
                                expandedReplyCommentIds = if (!replyParentId.isNullOrBlank()) {
                                    current.expandedReplyCommentIds - replyParentId
                                } else {
                                    current.expandedReplyCommentIds
                                },
                                replyPagingByParentId = if (!replyParentId.isNullOrBlank()) {
                                    current.replyPagingByParentId - replyParentId
                                } else {
                                    current.replyPagingByParentId
                                },
                                hasUserInteraction = true,
                            )
                        }

                        sendEffect(VideoPlayerUiEffect.ShowToastRes(com.brivirio.billiard.feature.news.R.string.news_comment_sent))
                        // Reloads the first comments page so the new comment comes from the
                        // server; pending like states are kept.
                        commentsPagingController.refresh()
                    }
                    is AppResult.Failure -> {
                        setState { copy(commentSubmitting = false) }
                        val msg = result.error.userFacingBizMessageOrNull()
                        if (msg != null) sendEffect(VideoPlayerUiEffect.ShowToastMessage(msg))
                        else sendEffect(VideoPlayerUiEffect.ShowToastRes(com.brivirio.billiard.feature.news.R.string.news_comment_send_failed))
                    }
                }
            } finally {
                // Clears the submitting flag however the request ends.
                setState { val current = this; if (current.commentSubmitting) current.copy(commentSubmitting = false) else current }
            }
        }
    }
    // ---- from piece 8

    private fun deleteComment(commentId: String) {
        // Runs only for a comment in the loaded list posted by the cached user, and only one
        // delete at a time.
        val normalizedCommentId = commentId.trim()
        if (normalizedCommentId.isBlank() || commentDeleting) {
            return
        }
        val targetComment = state.value.comments.firstOrNull { item -> item.id == normalizedCommentId } ?: return
        val currentUserId = currentUserId()
        if (currentUserId.isBlank() || targetComment.userId != currentUserId) {
            return
        }
        commentDeleting = true
        // Captured before the request, so the count drop applies to the video the comment was on
        // even if the user swiped meanwhile. Counts never fall below 0.
        val deletedContentId = state.value.videos.items.getOrNull(state.value.currentIndex)?.id
        viewModelScope.launch {
            try {
                when (val result = repository.deleteComment(normalizedCommentId)) {
                    is AppResult.Success -> {
                        sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_comment_deleted))
                        updateItemById(deletedContentId) { item ->
                            item.copy(commentCount = (item.commentCount - 1).coerceAtLeast(0))
                        }
                        // A reply target that was just deleted is cleared so the next submit does
                        // not answer it.
                        if (state.value.replyTarget?.id == normalizedCommentId) {
                            setState { copy(replyTarget = null) }
                        }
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
                // Reset in finally so the next delete is possible after either outcome.
                commentDeleting = false
            }
        }
    }

    /**
     * The liked state shown is the coordinator's desired state, updated at once. A request starts
     * only when the coordinator asks for one; rapid taps inside a running request only change the
     * desired state.
     */
    private fun toggleCommentLike(commentId: String) {
        val target = state.value.comments.firstOrNull { item -> item.id == commentId } ?: return
        val decision = commentLikeCoordinator.toggle(key = commentId, displayedState = target.liked)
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
                // The loop ends when the coordinator has no state left to request for this
                // comment.
                commentLikeCoordinator.expectedRequestState(commentId) ?: break
                when (val result = repository.toggleCommentLike(commentId)) {
                    is AppResult.Success -> {
                        // onSuccess gets the server's liked state and decides whether another
                        // toggle is needed, for example when the user tapped again meanwhile.
                        val decision = commentLikeCoordinator.onSuccess(
                            key = commentId,
                            serverState = result.value,
                        ) ?: break
                        if (!decision.shouldContinue) break
                    }
                    is AppResult.Failure -> {
                        // On failure the coordinator gives the state to restore; it is shown with
                        // a toast and the loop stops.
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

    // ---- from piece 9

    private fun toggleContentLike() {
        // One like request at a time. The optimistic count never goes below 0: a count of 0 that
        // is unliked stays 0.
        val current = state.value.videos.items.getOrNull(state.value.currentIndex) ?: return
        if (state.value.likeInProgress) return
        val itemId = current.id
        viewModelScope.launch {
            setState { copy(likeInProgress = true) }
            val optimisticLiked = !current.isLiked
            val optimisticCount = if (optimisticLiked) current.likeCount + 1 else (current.likeCount - 1).coerceAtLeast(0)
            updateItemById(itemId) { it.copy(isLiked = optimisticLiked, likeCount = optimisticCount) }
            when (val result = repository.toggleContentLike(itemId)) {
                is AppResult.Success -> {
                    // Success takes only the liked flag from the server and keeps the optimistic
                    // count.
                    updateItemById(itemId) { it.copy(isLiked = result.value) }
                    setState { copy(hasUserInteraction = true) }
                    sendEffect(VideoPlayerUiEffect.ShowToastRes(if (result.value) R.string.news_like_success else R.string.cancelled))
                }
                is AppResult.Failure -> {
                    // Roll back the optimistic update.
                    updateItemById(itemId) { it.copy(isLiked = !optimisticLiked, likeCount = current.likeCount) }
                    sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_comment_like_failed))
                }
            }
            setState { copy(likeInProgress = false) }
        }
    }

    private fun toggleFavorite() {
        // Same optimistic pattern as content likes. Analytics report the category as the literal
        // "全部" whatever the current subtitle.
        val current = state.value.videos.items.getOrNull(state.value.currentIndex) ?: return
        if (state.value.favoriteInProgress) return
        val itemId = current.id
        viewModelScope.launch {
            setState { copy(favoriteInProgress = true) }
            val optimisticFavorited = !current.isFavorited
            val optimisticCount = if (optimisticFavorited) current.favoriteCount + 1 else (current.favoriteCount - 1).coerceAtLeast(0)
            updateItemById(itemId) { it.copy(isFavorited = optimisticFavorited, favoriteCount = optimisticCount) }
            when (val result = repository.toggleNewsFavorite(itemId)) {
                is AppResult.Success -> {
                    updateItemById(itemId) { it.copy(isFavorited = result.value) }
                    setState { copy(hasUserInteraction = true) }
                    if (result.value) {
                        UmengTrack.contentFavorite(itemId, "video", "全部")
                    } else {
                        UmengTrack.contentUnfavorite(itemId, "video", "全部")
                    }
                    sendEffect(VideoPlayerUiEffect.ShowToastRes(if (result.value) R.string.news_favorite_success else R.string.cancelled))
                }
                is AppResult.Failure -> {
                    // Roll back the optimistic update.
                    updateItemById(itemId) { it.copy(isFavorited = !optimisticFavorited, favoriteCount = current.favoriteCount) }
                    sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_favorite_failed))
                }
            }
            setState { copy(favoriteInProgress = false) }
        }
    }

    /**
     * Concatenates the configured share base and the current id: base "B" and id "42" give "B42".
     * Returns "" if either is missing or blank.
     */
    fun currentShareUrl(): String {
        val baseUrl = configRepository.getCurrentConfig()?.contentShareUrl.orEmpty()
        if (baseUrl.isBlank()) return ""
        val currentId = state.value.videos.items.getOrNull(state.value.currentIndex)?.id?.trim().orEmpty()
        if (currentId.isEmpty()) return ""
        return baseUrl + currentId
    }

    /**
     * Analytics only: records the chosen channel for the current video; blank channels or a
     * missing video are ignored.
     */
    fun onShareChannelSelected(channel: String) {
        val normalizedChannel = channel.trim()
        if (normalizedChannel.isBlank()) return
        val currentId = state.value.videos.items.getOrNull(state.value.currentIndex)?.id?.trim().orEmpty()
        if (currentId.isBlank()) return
        val subType = state.value.contentSubCategory.ifBlank { "全部" }
        UmengTrack.contentShare(currentId, "video", subType, normalizedChannel)
    }
    // ---- from piece 10

    private fun share() {
        // Records the share and, on success, raises the shown share count by one. A failure only
        // clears the in-progress flag, with no toast.
        val current = state.value.videos.items.getOrNull(state.value.currentIndex) ?: return
        val newsIdStr = current.id ?: return
        if (state.value.shareInProgress) return

        viewModelScope.launch {
            setState { copy(shareInProgress = true) }
            val shareResult = shareRepository.addShareRecord(newsIdStr, ShareBizType.Content)
            when (shareResult) {
                is AppResult.Success -> {
                    updateItemById(newsIdStr) { keep -> keep.copy(shareCount = keep.shareCount + 1) }
                    setState { copy(shareInProgress = false) }
                }

                is AppResult.Failure -> {
                    setState { copy(shareInProgress = false) }
                }
            }
        }
    }

    private fun expandCommentReplies(
        commentId: String,
        loadMore: Boolean,
    ) {
        // Ignored while that parent's replies are loading; loading more also stops once its paging
        // reports no more.
        if (commentId.isBlank() || state.value.replyLoadingCommentIds.contains(commentId)) {
            return
        }

        if (loadMore) {
            val paging = state.value.replyPagingByParentId[commentId]
            if (paging != null && !paging.hasMore) {
                return
            }
        }

        if (loadMore) {
            // Replies already fetched but not yet shown are revealed without a new request.
            val pageOutcome = repliesPager.tryRevealPending(commentId)

            if (pageOutcome != null) {
                setState {
                    copy(
                        expandedReplyCommentIds = expandedReplyCommentIds + commentId,
                    )
                }
                applyReplyPageOutcome(commentId, pageOutcome)
                return
            }
        }

        // Marks the parent expanded and loading before the request, so a second tap is ignored by
        // the guard above.
        setState {
            copy(
                expandedReplyCommentIds = expandedReplyCommentIds + commentId,
                replyLoadingCommentIds = replyLoadingCommentIds + commentId,
            )
        }

        viewModelScope.launch {
            expandCommentRepliesPage(loadMore, commentId)
        }
    }

    /**
     * A first page removes the parent's previously shown replies before merging. New replies are
     * deduped by id and added after the whole list, and the parent's replyCount follows the
     * server's parent comment when one is returned.
     */
    internal fun applyReplyPageOutcome(
        commentId: String,
        pageOutcome: VideoPlayerRepliesPager.Outcome.Page,
    ) {
        val repliesForDisplay = pageOutcome.replies.map { it.toUiItem() }
        val updatedParentForDisplay = pageOutcome.parentComment?.toUiItem()
        setState { val current = this;
            val basis = if (pageOutcome.isFirstPage) {
                current.comments.filterNot { it.source.parentId == commentId }
            } else {
                current.comments
            }
            val existingIds = basis.map { it.id }.toSet()
            val newReplies = repliesForDisplay.filterNot { it.id in existingIds }
            val mergedComments =
                (basis + newReplies).map { item ->
                    if (item.id == commentId && updatedParentForDisplay != null) {
                        item.copy(replyCount = updatedParentForDisplay.replyCount)
                    } else {
                        item
                    }
                }

            current.copy(
                commentsPaging = current.commentsPaging.copy(items = mergedComments),
                replyLoadingCommentIds = current.replyLoadingCommentIds - commentId,
                replyPagingByParentId =
                    current.replyPagingByParentId +
                        (
                            commentId to
                                CommentReplyPagingUiState(
                                    pageOutcome.canExpandMore,
                                )
                        ),
            )
        }
    }

    /**
     * Clears the parent's pager and removes its replies from the flat comment list, so the next
     * expand starts from the first page.
     */
    private fun collapseCommentReplies(commentId: String) {
        repliesPager.clear(commentId)
        setState { val current = this;
            current.copy(
                expandedReplyCommentIds = current.expandedReplyCommentIds - commentId,
                replyPagingByParentId = current.replyPagingByParentId - commentId,
                commentsPaging =
                    current.commentsPaging.copy(
                        items = current.comments.filterNot { it.source.parentId == commentId },
                    ),
            )
        }
    }

    /**
     * Updates the item with [itemId] wherever it now sits; nothing changes if it is not listed.
     */
    private fun updateItemById(itemId: String?, transform: (NewsUiItem) -> NewsUiItem) {
        setState { val s = this;
            val index = s.videos.items.indexOfFirst { it.id == itemId }
            if (index < 0) return@setState s
            val items = s.videos.items.toMutableList()
            items[index] = transform(items[index])
            s.copy(videos = s.videos.copy(items = items))
        }
    }


    /**
     * The two page sizes and the reply length limit used by this ViewModel; comment length is
     * counted in UTF-16 units.
     */
    companion object {
        private const val FAVORITE_HISTORY_PAGE_SIZE = 10
        private const val COMMENT_REPLY_MAX_LENGTH = 300
        private const val COMMENTS_PAGE_SIZE = 10

        /**
         * Maps its parameters to the constructor in order. With every default, the screen opens as
         * an empty Single player unless VideoListHolder holds a list.
         */
        @Suppress("LongParameterList")
        fun factory(
            repository: DataRepository,
            shareRepository: ShareRepository,
            trackRepository: TrackRepository,
            configRepository: ConfigRepository,
            videoUrl: String = "",
            contentId: String = "",
            feedMode: VideoPlayerFeedMode = VideoPlayerFeedMode.Single,
            playerName: String = "",
            favoriteAndHistorySourceType: String = "",
        ): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    VideoPlayerViewModel(
                        repository,
                        shareRepository,
                        trackRepository,
                        configRepository,
                        videoUrl,
                        contentId,
                        feedMode,
                        playerName,
                        favoriteAndHistorySourceType,
                    )
                }
            }
    }
}

/**
 * Page size stored in the fresh comments paging state that loadCommentsForCurrent creates for each
 * newly shown video.
 */
private const val COMMENT_PAGE_SIZE = 10
