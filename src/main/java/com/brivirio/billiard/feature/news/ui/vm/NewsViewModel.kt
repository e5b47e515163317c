/*
 * Drives the news home screen: a cursor-paged article feed split by content-type tab and category,
 * plus ad banners, a popup ad, highlight replays and recommended matches with reservation
 * toggling. Each category index gets its own PagedListController whose results land in _pages, and
 * only the selected index is copied into the base class state the screen observes. Switching
 * content type or account bumps pageGeneration and drops the controllers, so responses from older
 * controllers are discarded. Recommended-match refreshes are held back while the news list is
 * refreshing and queued while any reservation request is in flight.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.AdInfo
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.data.repository.NewsSummary
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import com.brivirio.billiard.core.ui.media.resolveNewsCoverImages
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.core.ui.R as CoreUiR
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.data.repository.AdRepository
import com.brivirio.billiard.core.data.repository.ContentCategory
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.navigation.PageOpenRequest
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.PagedListViewModel
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 标准图文类型。 */
private const val CONTENT_TYPE_IMAGE_TEXT = 0

/** 视频类型，用于独立的视频 Tab。 */
private const val CONTENT_TYPE_VIDEO = 1

/** 顶部 Tab 顺序：图文（0）与视频（1）。 */
internal val CONTENT_TYPE_TAB_ORDER = listOf(CONTENT_TYPE_IMAGE_TEXT, CONTENT_TYPE_VIDEO)

/**
 * Pairs the banner UI item with its raw adType so loadBanners can split one ad list into TOP, OPS
 * and POPUP groups; an image URL that fails validation becomes an empty string, which loadBanners
 * then filters out.
 */
internal fun AdInfo.toBannerUiItemWithType(): TypedBannerUiItem =
    TypedBannerUiItem(
        adType = adType,
        item = BannerUiItem(
            id = id,
            title = title,
            subtitle = subtitle,
            imageUrl = RemoteMediaUrls.validatedOrNull(imageUrl).orEmpty(),
            jumpType = jumpType,
            jumpUrl = jumpUrl,
            needLogin = needLogin,
        ),
    )

/**
 * The cover is the first resolved cover image, else the validated coverUrl, else empty. Duration
 * is split by 60 into a zero-padded mm:ss, so 125 gives 02:05 and 6000 gives 100:00, while zero or
 * a negative value gives an empty string. Any isTop of 1 or more marks the item pinned.
 */
fun NewsSummary.toUiItem(): NewsUiItem {
    val mediaImages = resolveNewsCoverImages(covers)
    return NewsUiItem(
        id = id,
        title = title,
        coverImage = mediaImages.firstOrNull() ?: RemoteMediaUrls.validatedOrNull(coverUrl).orEmpty(),
        publishTime = relativeTime(publishTime),
        rawPublishTime = rawPublishTime,
        authorName = authorNickname,
        authorAvatarUrl = authorAvatarUrl,
        videoUrl = videoUrl,
        readCount = readCount,
        commentCount = commentCount,
        likeCount = likeCount,
        width = width,
        height = height,
        coverWidth = coverWidth,
        coverHeight = coverHeight,
        favoriteCount = favoriteCount,
        shareCount = shareCount,
        isLiked = liked,
        isFavorited = favorited,
        duration = if (duration > 0) "%02d:%02d".format(duration / 60, duration % 60) else "",
        contentType = contentType,
        isPinned = isTop >= 1,
        coverImages = mediaImages,
    )
}

/**
 * Builds a replay card; the title falls back from series to title, and the time from startTime to
 * time to timestamp, ending at an empty string when all are blank or null.
 */
fun MatchSummary.toHighlightReplayUiItem(): HighlightReplayUiItem =
    HighlightReplayUiItem(
        id = id,
        rightUrl = RemoteMediaUrls.validatedOrNull(rightAvatarUrl).orEmpty(),
        leftUrl = RemoteMediaUrls.validatedOrNull(leftAvatarUrl).orEmpty(),
        title = series.ifBlank { title },
        leftPlayer = leftPlayer,
        rightPlayer = rightPlayer,
        time = startTime.ifBlank { time }.ifBlank { timestamp.orEmpty() },
        coverUrl = RemoteMediaUrls.validatedOrNull(replayCoverPath).orEmpty(),
    )

/**
 * With a blank series the title joins the non-blank title and stage with " · ", so title Final
 * with a blank stage gives just Final. hasReplay is also forced true whenever the status is
 * Replay.
 */
fun MatchSummary.toRecommendedMatchUiItem(): RecommendedMatchUiItem {
    val displaySeries = series.ifBlank {
        listOf(title, stage).filter { it.isNotBlank() }.joinToString(" · ")
    }
    // The channel label prefers the first live channel with a non-blank name, then the first
    // non-blank piece of channels split on " · ", else empty; channels " · A" with no named live
    // channel gives A.
    val liveChannel = liveChannels.firstOrNull { it.name.isNotBlank() }
    val channelName = liveChannel?.name ?: channels.split(" · ").firstOrNull { it.isNotBlank() }.orEmpty()
    // Each player's initial is the short name, or the first character of the full name when the
    // short name is blank.
    return RecommendedMatchUiItem(
        id = id,
        title = displaySeries,
        time = time,
        player1 = RecommendedPlayerUiItem(
            name = leftPlayer,
            avatarUrl = RemoteMediaUrls.validatedOrNull(leftAvatarUrl).orEmpty(),
            initial = leftShortName.ifBlank { leftPlayer.take(1) },
            playerId = leftPlayerId,
        ),
        player2 = RecommendedPlayerUiItem(
            name = rightPlayer,
            avatarUrl = RemoteMediaUrls.validatedOrNull(rightAvatarUrl).orEmpty(),
            initial = rightShortName.ifBlank { rightPlayer.take(1) },
            playerId = rightPlayerId,
        ),
        player1Score = leftScore,
        player2Score = rightScore,
        status = when (status) {
            MatchStatus.Upcoming -> RecommendedMatchStatus.Upcoming
            MatchStatus.Live -> RecommendedMatchStatus.Live
            MatchStatus.InProgress -> RecommendedMatchStatus.InProgress
            MatchStatus.Replay -> RecommendedMatchStatus.Replay
            MatchStatus.Finished -> RecommendedMatchStatus.Finished
        },
        fetchingScore = status.shouldShowFetchingScore(fetchingScore),
        statusText = statusText,
        liveChannel = channelName,
        reserved = reserved,
        hasLive = hasLive,
        hasReplay = hasReplay || status == MatchStatus.Replay,
        liveStarted = liveStarted,
        timestamp = timestamp,
    )
}

/**
 * Turns a reservation failure into a toast: auth, network and server errors use shared messages,
 * while Unknown and Biz use the booking-failed text. A Biz message is passed along only when it is
 * non-blank and does not start with "biz_"; every other error passes null.
 */
internal fun AppError.toReservationToastEffect(): NewsUiEffect.ShowToast {
    val bizMsg = (this as? AppError.Biz)?.message?.takeUnless {
        it.isBlank() || it.startsWith("biz_")
    }
    val messageResId = when (this) {
        AppError.Auth -> CoreUiR.string.common_auth_error
        AppError.Network -> CoreUiR.string.common_network_error
        AppError.Server -> CoreUiR.string.common_server_error
        AppError.Unknown,
        is AppError.Biz,
        -> R.string.news_match_booking_failed
    }
    return NewsUiEffect.ShowToast(messageResId, bizMsg)
}

/**
 * Rebuilds a paged result with each item transformed, carrying over pageNum, pageSize, total and
 * hasMore.
 */
internal fun <T, R> PagedResult<T>.mapItems(transform: (T) -> R): PagedResult<R> =
    PagedResult(
        items = items.map(transform),
        pageNum = pageNum,
        pageSize = pageSize,
        total = total,
        hasMore = hasMore,
    )


/**
 * Extends PagedListViewModel, but the base loadPage is a stub; paging runs through one controller
 * per category index, and the base state only mirrors the selected index. Build it through factory
 * to supply the three repositories.
 */
class NewsViewModel(
    private val repository: DataRepository,
    private val adRepository: AdRepository,
    private val matchRepository: MatchRepository
) : PagedListViewModel<NewsUiItem, NewsUiEvent, NewsUiEffect>(
    defaultPageSize = NEWS_PAGE_SIZE
) {
    // TOP banners; loadBanners also uses this state's isLoading and hasLoaded flags to gate the
    // single ad request that fills the OPS and popup states too.
    private val _bannerState = MutableStateFlow(BannerUiState())
    val bannerState: StateFlow<BannerUiState> = _bannerState.asStateFlow()

    // OPS banners, at most OPS_BANNER_MAX_COUNT items, updated alongside _bannerState.
    private val _opsBannerState = MutableStateFlow(BannerUiState())
    val opsBannerState: StateFlow<BannerUiState> = _opsBannerState.asStateFlow()

    // At most one POPUP ad, or null when none has a usable image or the user dismissed it.
    private val _popupAd = MutableStateFlow<BannerUiItem?>(null)
    val popupAd: StateFlow<BannerUiItem?> = _popupAd.asStateFlow()

    // Id of the popup the user dismissed; later ad loads keep the popup hidden while they return
    // the same id.
    private var dismissedPopupAdId: String? = null

    private val _highlightReplayState = MutableStateFlow(HighlightReplayUiState())
    val highlightReplayState: StateFlow<HighlightReplayUiState> = _highlightReplayState.asStateFlow()
    private val _recommendedMatchState = MutableStateFlow(RecommendedMatchUiState())
    val recommendedMatchState: StateFlow<RecommendedMatchUiState> = _recommendedMatchState.asStateFlow()
    // Match whose reservation waits on the subscribe-hint dialog; while set, every reservation
    // click is ignored.
    private var pendingSubscribeHintMatchId: String? = null
    // Matches with a reservation request in flight; while non-empty, recommended-match loads are
    // queued instead of run, and an id already present blocks a second click on that match.
    private val pendingReservationIds = mutableSetOf<String>()
    // Set when a forced recommended refresh was requested while reservations were in flight;
    // consumed by runQueuedRecommendedRefreshIfReady.
    private var recommendedRefreshQueued = false
    // Whether the queued refresh should toast on failure; merged with OR across queued calls.
    private var queuedRecommendedRefreshFailureNotification = false

    /** 当前选中的 content_type tab 索引。 */
    private val _selectedContentTypeIndex = MutableStateFlow(0)
    // Index into CONTENT_TYPE_TAB_ORDER; contentTypeValueFor turns it into the content_type sent
    // with category and page requests.
    val selectedContentTypeIndex: StateFlow<Int> = _selectedContentTypeIndex.asStateFlow()

    /** 分类列表。 */
    private val _categories = MutableStateFlow<List<ContentCategory>>(emptyList())
    // Replaced only on a successful category load; a failed load keeps the previous list.
    val categories: StateFlow<List<ContentCategory>> = _categories.asStateFlow()

    /** 当前选中的分类索引（0=全部）。 */
    private val _selectedCategoryIndex = MutableStateFlow(0)
    // Index 0 sends no categoryId, so it loads every category; higher indexes send the id of the
    // category at that position.
    val selectedCategoryIndex: StateFlow<Int> = _selectedCategoryIndex.asStateFlow()

    /** 为每个 tab/category 维护独立的分页状态。 */
    private val _pages = MutableStateFlow<Map<Int, PagedListUiState<NewsUiItem>>>(emptyMap())
    // Keyed by category index within the current content type; emptied whenever the content type
    // or account changes.
    val pages: StateFlow<Map<Int, PagedListUiState<NewsUiItem>>> = _pages.asStateFlow()

    /** 每个分类索引的 cursor 状态。 */
    private val _pageCursors = MutableStateFlow<Map<Int, PageCursor>>(emptyMap())
    // Next cursor reported by the latest page of each index; an empty PageCursor after a reset.
    val pageCursors: StateFlow<Map<Int, PageCursor>> = _pageCursors.asStateFlow()

    /** Cursor 状态按 index 管理。 */
    private class CursorState {
        var lastRawTime: String = ""
        var lastId: String = ""
        var nextTime: String? = null
        var nextId: String? = null
    }

    /** 为每个 tab/category 独立管理分页控制器。 */
    private val pageControllers = mutableMapOf<Int, PagedListController<NewsUiItem, Int>>()
    private val cursors = mutableMapOf<Int, CursorState>()
    // Bumped on content-type or account change; each controller captures the value at creation,
    // and its state updates and cursor publications are dropped once it no longer matches.
    private var pageGeneration = 0
    // Becomes true after any page finishes without an initial error and is never set back to false
    // here, so later loads never show the full-screen loading or error states again.
    private var hasCompletedFirstLoad = false

    init {
        viewModelScope.launch {
            // Every auth session event, of any kind, triggers a full reload of the feed, banners
            // and matches.
            AuthSessionEvents.events.collect {
                reloadAfterAccountChange()
            }
        }
        // StateFlow emits its current value first, so this also runs once at start;
        // distinctUntilChanged then calls it on each change of isRefreshing.
        viewModelScope.launch {
            // Apply a deferred recommended-match refresh once the list stops refreshing.
            state
                .map { it.isRefreshing }
                .distinctUntilChanged()
                .collect { finishRecommendedRefreshIfPageReady() }
        }
    }

    // Returns the cached controller for a category index, building it on first use. The controller
    // reads through pageState and writes through the updater, which drops updates from an older
    // generation, stores the page under its index and copies it into the base state only for the
    // selected index. The request key passed to loadPage is ignored; the captured index picks the
    // category.
    private fun controllerFor(index: Int): PagedListController<NewsUiItem, Int> =
        pageControllers.getOrPut(index) {
            // Captured once so later generation bumps mark this controller stale.
            val generation = pageGeneration
            PagedListController(
                scope = viewModelScope,
                stateProvider = { pageState(index) },
                stateUpdater = updater@{ newState ->
                    if (generation != pageGeneration) return@updater
                    _pages.update { it + (index to newState) }
                    if (
                        !newState.isInitialLoading &&
                        newState.initialError == null
                    ) {
                        hasCompletedFirstLoad = true
                    }
                    // Non-selected indexes, such as preloaded neighbours, only update _pages; the
                    // base state shown on screen follows the selected index.
                    if (index == _selectedCategoryIndex.value) {
                        setState { mirrorOf(newState) }
                    }
                },
                loadPage = { _, pageNum, pageSize ->
                    loadPageForIndex(index = index, pageNum = pageNum, pageSize = pageSize, generation = generation)
                },
                requestKeyProvider = { index },
                mergeItems = ::mergePageItems,
                defaultPageSize = NEWS_PAGE_SIZE
            )
        }

    // Indexes without a stored page read as a fresh default state with NEWS_PAGE_SIZE.
    private fun pageState(index: Int): PagedListUiState<NewsUiItem> =
        _pages.value[index] ?: PagedListUiState(pageSize = NEWS_PAGE_SIZE)

    private fun currentPageState(): PagedListUiState<NewsUiItem> =
        pageState(_selectedCategoryIndex.value)

    // Pushes the selected index's page, possibly the default state, into the base state; used
    // right after paging state is wiped.
    private fun mirrorActivePage() {
        setState { mirrorOf(currentPageState()) }
    }

    // Applied to every copy into the base state, so after an account change wipes _pages any
    // isInitialLoading or initialError in the default state is cleared once hasCompletedFirstLoad
    // is true.
    private fun mirrorOf(page: PagedListUiState<NewsUiItem>): PagedListUiState<NewsUiItem> =
        if (hasCompletedFirstLoad) {
            // Once a page has loaded, hide the full-screen loading and error states.
            page.copy(isInitialLoading = false, initialError = null)
        } else {
            page
        }

    // Negative indexes are ignored; otherwise creates the controller if needed and calls its
    // enter.
    private fun ensurePageLoaded(index: Int) {
        if (index < 0) return
        controllerFor(index).enter()
    }

    // Preloads the indexes on either side that fall inside the category count, treated as at least
    // 1. With 5 categories and index 4 only index 3 loads; with no categories yet neither
    // neighbour of index 0 qualifies, which is why callers run this after loadCategories.
    private fun preloadNeighbors(index: Int) {
        val tabCount = _categories.value.size.coerceAtLeast(1)
        if (index - 1 in 0 until tabCount) ensurePageLoaded(index - 1)
        if (index + 1 in 0 until tabCount) ensurePageLoaded(index + 1)
    }

    // Blanks an existing CursorState in place without creating one, and publishes an empty
    // PageCursor, so the next page-1 request carries no cursor.
    private fun resetCursor(index: Int) {
        cursors[index]?.apply {
            lastRawTime = ""
            lastId = ""
            nextTime = null
            nextId = null
        }
        _pageCursors.update { it + (index to PageCursor()) }
    }

    /** 按 index 加载一页数据，使用对应的 cursor 状态。 */
    private suspend fun loadPageForIndex(
        index: Int,
        pageNum: Int,
        pageSize: Int,
        generation: Int
    ): AppResult<PagedResult<NewsUiItem>> {
        // Reads the selected content type at request time, not when the controller was built.
        val ct = contentTypeValueFor(_selectedContentTypeIndex.value)
        // Index 0 is the all tab and sends no category id; an index beyond the list also sends
        // none.
        val catId = _categories.value.getOrNull(index)?.categoryId?.takeIf { index > 0 }
        val cursor = cursors.getOrPut(index) { CursorState() }
        // Page 1 never sends a cursor or direction; later pages send the last item's raw time and
        // id with direction "down", so page 2 after a page ending in item X sends cursorId X. A
        // blank stored value is sent as null.
        val safeRawTime = cursor.lastRawTime.takeIf { pageNum > 1 && it.isNotBlank() }
        val safeId = cursor.lastId.takeIf { pageNum > 1 && it.isNotBlank() }
        val direction = if (pageNum > 1) "down" else null
        val result = repository.loadNewsCursorPage(
            contentType = ct,
            categoryId = catId,
            cursorTime = safeRawTime,
            cursorId = safeId,
            direction = direction
        )
        return when (result) {
            is AppResult.Success -> {
                val items = result.value.items.map { it.toUiItem() }
                // An empty page leaves the previous cursor in place, so the next load repeats the
                // same cursor.
                items.lastOrNull()?.let {
                    cursor.lastRawTime = it.rawPublishTime
                    cursor.lastId = it.id
                }
                cursor.nextTime = result.value.nextCursorTime
                cursor.nextId = result.value.nextCursorId
                // Published only while this load's generation is current, so a late response after
                // a reset does not repopulate _pageCursors; the CursorState fetched before the
                // request is still updated.
                if (generation == pageGeneration) _pageCursors.update { it + (index to PageCursor(result.value.nextCursorTime.orEmpty(), result.value.nextCursorId.orEmpty())) }
                // Reshaped with total 0 and hasMore from canLoadMore; the requested pageNum is
                // echoed back.
                AppResult.Success(
                    PagedResult(
                        items = items,
                        pageNum = pageNum,
                        pageSize = pageSize,
                        total = 0L,
                        hasMore = result.value.canLoadMore,
                        nextTime = result.value.nextCursorTime,
                        nextId = result.value.nextCursorId
                    )
                )
            }
            is AppResult.Failure -> result
        }
    }

    // Merges a newly loaded page into existing items via mergeItemsByStableKey keyed by
    // NewsUiItem.id; every controller uses it as its mergeItems.
    override fun mergePageItems(
        existing: List<NewsUiItem>,
        incoming: List<NewsUiItem>
    ): List<NewsUiItem> {
        return mergeItemsByStableKey(existing, incoming) { it.id }
    }

    // Base-class hook that always reports an empty final page; news pages load through the
    // per-index controllers instead.
    override suspend fun loadPage(
        pageNum: Int,
        pageSize: Int
    ): AppResult<PagedResult<NewsUiItem>> {
        return AppResult.Success(
            PagedResult(
                items = emptyList(),
                pageNum = pageNum,
                pageSize = pageSize,
                total = 0L,
                hasMore = false
            )
        )
    }

    // Paging events act on the controller of the selected category index.
    override fun onEvent(event: NewsUiEvent) {
        when (event) {
            NewsUiEvent.Enter -> {
                // Starts the selected page at once; categories load in parallel, and neighbours
                // preload only after they arrive because preloadNeighbors needs the category
                // count.
                ensurePageLoaded(_selectedCategoryIndex.value)
                viewModelScope.launch {
                    loadCategories(contentTypeValueFor(_selectedContentTypeIndex.value))
                    preloadNeighbors(_selectedCategoryIndex.value)
                }
                // Non-forced loads run only until each section has loaded once, so re-entering the
                // screen does not refetch them.
                loadBanners(force = false)
                loadRecommendedMatches(force = false, notifyOnFailure = false)
                loadHighlightReplays(force = false)
            }
            // Refresh and RetryInitial both reset the cursor so the reload asks for page 1 without
            // one, force-reload every section, and toast if the recommended matches fail.
            NewsUiEvent.Refresh -> {
                val index = _selectedCategoryIndex.value
                reloadCategoriesIfMissing()
                resetCursor(index)
                controllerFor(index).refresh()
                loadBanners(force = true)
                loadRecommendedMatches(force = true, notifyOnFailure = true)
                loadHighlightReplays(force = true)
            }
            NewsUiEvent.LoadMore -> {
                controllerFor(_selectedCategoryIndex.value).loadMore()
            }
            NewsUiEvent.RetryInitial -> {
                val index = _selectedCategoryIndex.value
                reloadCategoriesIfMissing()
                resetCursor(index)
                controllerFor(index).retryInitial()
                loadBanners(force = true)
                loadRecommendedMatches(force = true, notifyOnFailure = true)
                loadHighlightReplays(force = true)
            }
            NewsUiEvent.RetryLoadMore -> {
                controllerFor(_selectedCategoryIndex.value).retryLoadMore()
            }
            is NewsUiEvent.ReservationClicked -> {
                onReservationClicked(event.matchId)
            }
            NewsUiEvent.SubscribeHintConfirmed -> onSubscribeHintConfirmed()
            NewsUiEvent.SubscribeHintCancelled -> onSubscribeHintCancelled()
            NewsUiEvent.DismissPopupAd -> onDismissPopupAd()
            is NewsUiEvent.PlayerClicked -> {
                viewModelScope.launch {
                    sendEffect(NewsUiEffect.OpenPlayerProfile(event.playerId))
                }
            }
            is NewsUiEvent.BannerClicked -> onBannerClicked(event.bannerId)
            is NewsUiEvent.ContentTypeSelected -> onContentTypeSelected(event.index)
            is NewsUiEvent.CategorySelected -> onCategorySelected(event.index)
            is NewsUiEvent.RecommendedMatchClicked -> reportRecommendedMatch(event.matchId, "news_home", null)
            is NewsUiEvent.HighlightReplayClicked -> reportRecommendedMatch(event.matchId, "news_highlight_replay", null)
            is NewsUiEvent.RecommendedMatchExposed -> reportRecommendedMatch(event.matchId, null, event.exposureDurationSec)
            is NewsUiEvent.RecommendedLiveClicked -> {
                // A match missing from the recommended list reports an empty status name.
                val item = _recommendedMatchState.value.items.firstOrNull { it.id == event.matchId }
                UmengTrack.liveClick(event.matchId, event.matchId, item?.status?.name.orEmpty(), "news_home")
            }
        }
    }

    /** Click (source page set) or exposure (duration set) of a recommended / replay match. */
    private fun reportRecommendedMatch(matchId: String, sourcePage: String?, exposureSec: Int?) {
        val item = _recommendedMatchState.value.items.firstOrNull { it.id == matchId }
        val status = item?.status?.name.orEmpty()
        val p1 = item?.player1?.playerId.orEmpty()
        val p2 = item?.player2?.playerId.orEmpty()
        if (exposureSec != null) {
            UmengTrack.matchExposure(matchId, status, p1, p2, matchId, exposureSec, item?.player1Score, item?.player2Score)
        } else {
            UmengTrack.matchClick(matchId, status, p1, p2, matchId, (item?.hasLive == true).toString(), sourcePage.orEmpty(), item?.player1Score, item?.player2Score)
        }
    }

    // Remembers the dismissed popup's id before clearing it, so the next ad load does not show it
    // again.
    private fun onDismissPopupAd() {
        dismissedPopupAdId = _popupAd.value?.id
        _popupAd.value = null
    }

    // Searches TOP, then OPS, then the popup; an id found in none of them is ignored.
    private fun onBannerClicked(bannerId: String) {
        // 在 TOP/OPS/POPUP 所有 banner 里查找点击的 banner
        val banner = _bannerState.value.items.find { it.id == bannerId }
            ?: _opsBannerState.value.items.find { it.id == bannerId }
            ?: _popupAd.value?.takeIf { it.id == bannerId }
            ?: return
        viewModelScope.launch {
            sendEffect(
                NewsUiEffect.OpenPage(
                    PageOpenRequest(
                        typeCode = banner.jumpType,
                        target = banner.jumpUrl,
                        title = banner.title,
                        source = NEWS_BANNER_SOURCE
                    )
                )
            )
        }
    }

    // Wipes all paging state and reloads everything after an account change. Controllers are
    // cleared and the generation bumped before _pages is emptied, so responses still in flight
    // from old controllers cannot refill it. The selected content type and category are kept, and
    // recommended matches reload without a failure toast.
    internal fun reloadAfterAccountChange() {
        pageControllers.clear()
        pageGeneration++
        cursors.clear()
        _pages.value = emptyMap()
        _pageCursors.value = emptyMap()
        // Shows the now empty selected page before new data arrives.
        mirrorActivePage()
        ensurePageLoaded(_selectedCategoryIndex.value)
        viewModelScope.launch {
            loadCategories(contentTypeValueFor(_selectedContentTypeIndex.value))
            preloadNeighbors(_selectedCategoryIndex.value)
        }
        loadBanners(force = true)
        loadRecommendedMatches(force = true, notifyOnFailure = false)
        loadHighlightReplays(force = true)
    }

    /** 拉取分类数据。 */
    private suspend fun loadCategories(contentType: Int? = null) {
        when (val result = repository.loadContentCategories(contentType = contentType)) {
            is AppResult.Success -> _categories.value = result.value
            is AppResult.Failure -> Unit
        }
    }

    // Reloads categories, then neighbours, only when the list is empty, such as after an earlier
    // failed load.
    private fun reloadCategoriesIfMissing() {
        if (_categories.value.isNotEmpty()) return
        viewModelScope.launch {
            loadCategories(contentTypeValueFor(_selectedContentTypeIndex.value))
            preloadNeighbors(_selectedCategoryIndex.value)
        }
    }

    /** 将 tab 索引映射为接口 content_type 值。 */
    private fun contentTypeValueFor(index: Int): Int? = CONTENT_TYPE_TAB_ORDER.getOrNull(index)

    // Switching tabs resets the category to 0 and discards every controller, cursor and page,
    // bumping the generation so old responses are dropped, then loads index 0 and, once the new
    // tab's categories arrive, its neighbour.
    private fun onContentTypeSelected(index: Int) {
        val newCt = contentTypeValueFor(index)
        // Reselecting the current tab does nothing.
        if (index == _selectedContentTypeIndex.value) return
        _selectedContentTypeIndex.value = index
        _selectedCategoryIndex.value = 0
        pageControllers.clear()
        pageGeneration++
        cursors.clear()
        _pages.value = emptyMap()
        _pageCursors.value = emptyMap()
        mirrorActivePage()
        ensurePageLoaded(0)
        viewModelScope.launch {
            loadCategories(newCt)
            preloadNeighbors(0)
        }
    }

    // Reselecting the current category does nothing. Otherwise the stored page and cursor for the
    // new index are dropped before entering it, so its controller starts from a default state
    // rather than the earlier list.
    private fun onCategorySelected(index: Int) {
        if (index == _selectedCategoryIndex.value) return
        _selectedCategoryIndex.value = index
        _pages.update { it - index }
        resetCursor(index)
        ensurePageLoaded(index)
    }

    // One ad request fills the TOP, OPS and popup states. Only the TOP state gates it: a load in
    // flight, or a completed load without force, skips the call.
    private fun loadBanners(force: Boolean) {
        val currentState = _bannerState.value
        val currentOpsState = _opsBannerState.value
        if (currentState.isLoading || (!force && currentState.hasLoaded)) {
            return
        }

        _bannerState.value = currentState.copy(isLoading = true, error = null)
        _opsBannerState.value = currentOpsState.copy(isLoading = true, error = null)
        viewModelScope.launch {
            when (val result = adRepository.loadAds()) {
                is AppResult.Success -> {
                    // Each ad is mapped once; the three groups below each drop ads whose validated
                    // image URL is blank.
                    val classified = result.value
                        .map { it.toBannerUiItemWithType() }
                    _bannerState.value = BannerUiState(
                        items = classified.filter { it.adType == "TOP" && !it.item.imageUrl.isNullOrBlank() }.map { it.item },
                        hasLoaded = true
                    )
                    // OPS banners keep ad order and are capped at OPS_BANNER_MAX_COUNT, so with 3
                    // OPS ads only the first two show.
                    val opsBanners = classified
                        .filter { it.adType == "OPS" && !it.item.imageUrl.isNullOrBlank() }
                        .map { it.item }
                        .take(OPS_BANNER_MAX_COUNT)
                    _opsBannerState.value = BannerUiState(
                        items = opsBanners,
                        hasLoaded = true
                    )
                    // Only the first POPUP ad is considered; it stays hidden if its id matches the
                    // dismissed one.
                    val popup = classified
                        .filter { it.adType == "POPUP" && !it.item.imageUrl.isNullOrBlank() }
                        .map { it.item }
                        .firstOrNull()
                    _popupAd.value = if (popup != null && popup.id != dismissedPopupAdId) popup else null
                }
                is AppResult.Failure -> {
                    // Failure keeps the items from before the load, records the error and marks
                    // both states loaded so non-forced loads do not retry; the popup is left
                    // unchanged.
                    val error = result.error
                    _bannerState.value = currentState.copy(isLoading = false, error = error, hasLoaded = true)
                    _opsBannerState.value = currentOpsState.copy(isLoading = false, error = error, hasLoaded = true)
                }
            }
        }
    }

    // Same gating as loadBanners: skipped while loading, or when already loaded and not forced.
    // Replays with a blank id are dropped; a failure keeps old items and records the error.
    private fun loadHighlightReplays(force: Boolean) {
        val currentState = _highlightReplayState.value
        if (currentState.isLoading || (!force && currentState.hasLoaded)) return

        _highlightReplayState.value = currentState.copy(isLoading = true, error = null)
        viewModelScope.launch {
            when (val result = matchRepository.loadRecommendedReplayMatches()) {
                is AppResult.Success -> {
                    _highlightReplayState.value = HighlightReplayUiState(
                        items = result.value
                            .filter { it.id.isNotBlank() }
                            .map { it.toHighlightReplayUiItem() },
                        hasLoaded = true
                    )
                }
                is AppResult.Failure -> {
                    _highlightReplayState.value = currentState.copy(isLoading = false, error = result.error, hasLoaded = true)
                }
            }
        }
    }

    // While any reservation is in flight the request is queued with its flags merged by OR; a
    // non-forced call leaves recommendedRefreshQueued as it was, so it adds no refresh to the
    // queue. Otherwise it follows the banner gating.
    private fun loadRecommendedMatches(force: Boolean, notifyOnFailure: Boolean) {
        if (pendingReservationIds.isNotEmpty()) {
            recommendedRefreshQueued = recommendedRefreshQueued || force
            queuedRecommendedRefreshFailureNotification =
                queuedRecommendedRefreshFailureNotification || notifyOnFailure
            return
        }

        val currentState = _recommendedMatchState.value
        if (currentState.isLoading || (!force && currentState.hasLoaded)) return

        // The first load shows initial loading; later loads show refreshing over the existing
        // items.
        val shouldShowLoading = !currentState.hasLoaded
        _recommendedMatchState.value = currentState.copy(
            isInitialLoading = shouldShowLoading,
            isRefreshing = currentState.hasLoaded,
            error = null
        )
        viewModelScope.launch {
            when (
                val result = matchRepository.loadRecommendedMatchesPage(
                    pageNum = RECOMMENDED_MATCH_PAGE_NUM,
                    pageSize = RECOMMENDED_MATCH_PAGE_SIZE
                )
            ) {
                is AppResult.Success -> {
                    // Blank-id matches are dropped and at most RECOMMENDED_MATCH_PAGE_SIZE kept.
                    val items = result.value.items
                        .filter { it.id.isNotBlank() }
                        .take(RECOMMENDED_MATCH_PAGE_SIZE)
                        .map { it.toRecommendedMatchUiItem() }
                    // A first load is shown at once; a refresh is parked in
                    // pendingRecommendedItems and applied by finishRecommendedRefreshIfPageReady
                    // once the news list is not refreshing.
                    if (shouldShowLoading) {
                        _recommendedMatchState.value = RecommendedMatchUiState(items = items, hasLoaded = true)
                    } else {
                        pendingRecommendedItems = items
                        finishRecommendedRefreshIfPageReady()
                    }
                }
                is AppResult.Failure -> {
                    // Failure discards any parked result, keeps the current items with the error,
                    // and defers the failure toast the same way a successful refresh is deferred.
                    pendingRecommendedItems = null
                    _recommendedMatchState.value = _recommendedMatchState.value.copy(
                        isInitialLoading = false,
                        isRefreshing = false,
                        error = result.error,
                        hasLoaded = true
                    )
                    pendingRecommendedRefreshFailureNotification =
                        pendingRecommendedRefreshFailureNotification || notifyOnFailure
                    finishRecommendedRefreshIfPageReady()
                }
            }
        }
    }

    // Refresh result waiting for the news list to stop refreshing; null when nothing is parked.
    private var pendingRecommendedItems: List<RecommendedMatchUiItem>? = null
    private var pendingRecommendedRefreshFailureNotification = false

    // Does nothing while the base state is refreshing. Otherwise applies any parked items, keeping
    // in-flight reservation states, then sends the refresh-failed toast once if one is owed.
    // Called from the init collector, loadRecommendedMatches and RecommendedRefreshCollector.
    internal suspend fun finishRecommendedRefreshIfPageReady() {
        if (state.value.isRefreshing) return

        pendingRecommendedItems?.let { items ->
            pendingRecommendedItems = null
            _recommendedMatchState.value = RecommendedMatchUiState(
                items = preservePendingReservationState(items),
                hasLoaded = true
            )
        }
        if (pendingRecommendedRefreshFailureNotification) {
            pendingRecommendedRefreshFailureNotification = false
            sendEffect(NewsUiEffect.ShowToast(R.string.news_match_refresh_failed))
        }
    }

    // A fetch started before a reservation click can finish while it is in flight; for those ids
    // the current reserved value is kept and the item stays marked submitting, so the pending
    // toggle is not overwritten. Items not shown before are taken as loaded.
    private fun preservePendingReservationState(
        items: List<RecommendedMatchUiItem>
    ): List<RecommendedMatchUiItem> {
        if (pendingReservationIds.isEmpty()) return items

        val currentItemsById = _recommendedMatchState.value.items.associateBy { it.id }
        return items.map { item ->
            val currentItem = currentItemsById[item.id]
            if (item.id in pendingReservationIds && currentItem != null) {
                item.copy(reserved = currentItem.reserved, reservationSubmitting = true)
            } else {
                item
            }
        }
    }

    // Toggles a match reservation, updating the list before the request returns. Clicks are
    // ignored while a hint dialog is pending, for unknown or non-Upcoming matches, and for a match
    // already in flight, where the set add returns false.
    private fun onReservationClicked(matchId: String) {
        if (pendingSubscribeHintMatchId != null) return
        val item = _recommendedMatchState.value.items.firstOrNull { it.id == matchId } ?: return
        if (item.status != RecommendedMatchStatus.Upcoming) return
        if (!pendingReservationIds.add(matchId)) return

        val nextReserved = !item.reserved
        // Only reserving, not cancelling, can show the subscribe hint, and only when the hint
        // store exists and consumeMatchReservationHint returns true; the id is released and
        // remembered so confirming the dialog replays the click.
        if (!item.reserved && RepositoryProvider.subscriptionHintStore?.consumeMatchReservationHint() == true) {
            pendingReservationIds.remove(matchId)
            pendingSubscribeHintMatchId = matchId
            viewModelScope.launch {
                sendEffect(NewsUiEffect.ShowSubscribeHintDialog)
            }
            return
        }

        // The list shows the new reserved value and a submitting flag before the request returns.
        replaceReservationState(matchId = matchId, reserved = nextReserved, submitting = true)
        viewModelScope.launch {
            when (val result = matchRepository.toggleMatchReservation(matchId)) {
                is AppResult.Success -> {
                    // Removing the id before runQueuedRecommendedRefreshIfReady lets a queued
                    // refresh run once no other reservation is in flight.
                    pendingReservationIds.remove(matchId)
                    // The server's returned value replaces the one set at click time.
                    replaceReservationState(
                        matchId = matchId,
                        reserved = result.value,
                        submitting = false
                    )
                    sendEffect(
                        NewsUiEffect.ShowToast(
                            if (result.value) {
                                R.string.news_match_booking_success
                            } else {
                                R.string.news_match_booking_cancelled
                            }
                        )
                    )
                    if (result.value) {
                        sendEffect(NewsUiEffect.VibrateReservationSuccess)
                    }
                    runQueuedRecommendedRefreshIfReady()
                }
                is AppResult.Failure -> {
                    pendingReservationIds.remove(matchId)
                    // Failure restores the reserved value captured at click time.
                    replaceReservationState(
                        matchId = matchId,
                        reserved = item.reserved,
                        submitting = false
                    )
                    sendEffect(result.error.toReservationToastEffect())
                    runQueuedRecommendedRefreshIfReady()
                }
            }
        }
    }

    // Clears the pending id first, since onReservationClicked ignores clicks while it is set, then
    // replays the click; the hint store is asked again on that replay.
    private fun onSubscribeHintConfirmed() {
        val matchId = pendingSubscribeHintMatchId ?: return
        pendingSubscribeHintMatchId = null
        onReservationClicked(matchId)
    }

    // Acts only when a dialog is pending; asks the hint store to reset the reservation hint and
    // drops the click.
    private fun onSubscribeHintCancelled() {
        if (pendingSubscribeHintMatchId != null) {
            pendingSubscribeHintMatchId = null
            RepositoryProvider.subscriptionHintStore?.resetMatchReservationHint()
        }
    }

    // Rewrites only the item with the matching id; an id no longer in the list changes nothing.
    private fun replaceReservationState(
        matchId: String,
        reserved: Boolean,
        submitting: Boolean
    ) {
        val currentState = _recommendedMatchState.value
        _recommendedMatchState.value = currentState.copy(
            items = currentState.items.map { item ->
                if (item.id == matchId) {
                    item.copy(reserved = reserved, reservationSubmitting = submitting)
                } else {
                    item
                }
            }
        )
    }

    // Runs the queued refresh only when no reservation is in flight and a forced refresh was
    // queued; the flags are cleared before the call, so a refresh that queues again starts from a
    // clean state.
    private fun runQueuedRecommendedRefreshIfReady() {
        if (pendingReservationIds.isNotEmpty() || !recommendedRefreshQueued) return
        val shouldNotifyOnFailure = queuedRecommendedRefreshFailureNotification
        recommendedRefreshQueued = false
        queuedRecommendedRefreshFailureNotification = false
        loadRecommendedMatches(force = true, notifyOnFailure = shouldNotifyOnFailure)
    }

    companion object {
        /** 分页请求使用的页大小。 */
        private const val NEWS_PAGE_SIZE = 10

        private const val NEWS_BANNER_SOURCE = "news_banner"

        /** OPS banner 最多显示数量。 */
        private const val OPS_BANNER_MAX_COUNT = 2
        private const val RECOMMENDED_MATCH_PAGE_NUM = 1
        /**
         * A single page of up to 100 recommended matches is requested; there is no further paging.
         */
        private const val RECOMMENDED_MATCH_PAGE_SIZE = 100

        /**
         * Creates the view model from the given repositories through a viewModelFactory
         * initializer.
         */
        fun factory(
            repository: DataRepository,
            adRepository: AdRepository,
            matchRepository: MatchRepository
        ): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                    NewsViewModel(
                        repository = repository,
                        adRepository = adRepository,
                        matchRepository = matchRepository
                    )
                }
            }
        }
    }
}
