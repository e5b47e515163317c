package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.VideoFeedTab
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import kotlinx.coroutines.launch

// This file shows part 4 of the VideoPlayerViewModel class. It covers loading the feed tabs,
// seeding the first video, switching between feed tabs, and saving and restoring the
// per-tab session state. The members below are declared in other parts and are used here:
//   private fun isTabbedFeed(): Boolean
//   private fun isActiveFavoriteTab(): Boolean
//   private fun loadMoreVideos()
//   private fun loadFavoriteAndHistoryAnchor(sourceTypeOverride: String)
//   fun loadCommentsForCurrent()
class VideoPlayerViewModel(
    private val repository: DataRepository,
    private val feedSessionStore: VideoFeedSessionStore = VideoFeedSessionStore(),
) : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>(
    initialState = VideoPlayerUiState(),
) {
    private var loadedIndexForComments = -1
    private var favoriteAndHistorySnapshotToken: String? = null
    private var isLoadingMoreVideos = false
    private var isSwitchingFeedTab = false
    private var canLoadMoreVideos = false
    private var canLoadPreviousVideos = false
    private var pendingFavoriteAnchor = false

    /**
     * Loads the tab list, then either opens a pending favorite anchor or prefetches more videos.
     * Both checks run only after the tabs and active session are set, so they see the resulting
     * active tab.
     */
    private fun loadFeedTabs() {
        viewModelScope.launch {
            when (val result = repository.loadVideoFeedTabs()) {
                is AppResult.Success -> {
                    // An empty tab list is replaced by one default tab of type 1, so the tab bar
                    // is never empty after a successful load.
                    feedSessionStore.setTabs(result.value.ifEmpty { listOf(VideoFeedTab("推荐", 1)) })
                    // When the store's fallback applies, its active session is shown at once and
                    // any pending favorite anchor is dropped.
                    val fallbackApplied = feedSessionStore.fallbackFavoriteIfMissing()
                    if (fallbackApplied) {
                        pendingFavoriteAnchor = false
                    }
                    val session = feedSessionStore.activeSession()
                    if (fallbackApplied && session != null) {
                        canLoadMoreVideos = session.hasMore
                        applyFeedSession(session, bumpEpoch = true)
                    }
                    setState {
                        copy(
                            contentSubCategory = session?.tab?.tabName?.takeIf { it.isNotBlank() } ?: contentSubCategory,
                            feedTabs = feedSessionStore.tabs,
                            feedActiveTabKey = feedSessionStore.activeTabKey,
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
                    // On failure, existing tabs are kept; the default tab is seeded only when the
                    // UI has no tabs yet.
                    if (state.value.feedTabs.isEmpty()) {
                        feedSessionStore.setTabs(feedSessionStore.tabs.ifEmpty { listOf(VideoFeedTab("推荐", 1)) })
                        setState {
                            copy(
                                feedTabs = feedSessionStore.tabs,
                                feedActiveTabKey = feedSessionStore.activeTabKey,
                            )
                        }
                    }
                }
            }
            enrichSeedVideoIfNeeded()
            if (pendingFavoriteAnchor && isActiveFavoriteTab()) {
                pendingFavoriteAnchor = false
                loadFavoriteAndHistoryAnchor(sourceTypeOverride = "favorite")
            } else if (canLoadMoreVideos && state.value.videos.items.size < 5 && !isLoadingMoreVideos) {
                loadMoreVideos()
            }
        }
    }

    private fun enrichSeedVideoIfNeeded() {
        // Acts only when the list holds exactly one video; an empty or longer list returns here. A
        // blank URL marks that video as needing its full detail.
        val first = state.value.videos.items.singleOrNull() ?: return
        if (first.videoUrl.isNotBlank()) return
        viewModelScope.launch {
            when (val result = repository.loadNewsDetail(first.id)) {
                is AppResult.Success -> {
                    val full = result.value.toVideoUiItem()
                    val paged = PagedListUiState(items = listOf(full))
                    // Writes the enriched list into the active session too, so switching away and
                    // back keeps it.
                    feedSessionStore.activeSession()?.let { currentSession ->
                        feedSessionStore.put(currentSession.copy(videos = paged))
                    }
                    setState {
                        copy(
                            contentId = full.id,
                            videos = paged,
                            isTabLoading = false,
                        )
                    }
                }

                is AppResult.Failure -> Unit
            }
        }
    }

    private fun switchFeedTab(tabKey: String, progressByContentId: Map<String, Long>) {
        // Ignores repeat or overlapping switches. An unknown tab key returns before any state
        // changes.
        if (!isTabbedFeed() || tabKey == feedSessionStore.activeTabKey || isSwitchingFeedTab) return
        val targetSession = feedSessionStore.get(tabKey) ?: return
        isSwitchingFeedTab = true
        // Must run before setActive, because it saves into whichever session is active.
        rememberLeavingTab(progressByContentId)
        feedSessionStore.setActive(tabKey)
        // Clear the loaded-comments marker so comments load again for the new tab.
        loadedIndexForComments = -1
        // An initialized tab is restored from memory without a load, and the switching flag clears
        // at once.
        if (targetSession.initialized) {
            applyFeedSession(targetSession, bumpEpoch = true, requestImmediateAutoplay = true)
            isSwitchingFeedTab = false
            if (targetSession.videos.items.isNotEmpty()) {
                loadCommentsForCurrent()
            }
            return
        }
        // An uninitialized tab starts empty and loading; both epochs advance so old playback state
        // is discarded.
        setState {
            copy(
                contentId = "",
                videos = PagedListUiState(items = emptyList()),
                currentIndex = 0,
                isTabLoading = true,
                feedActiveTabKey = tabKey,
                feedSessionEpoch = feedSessionEpoch + 1,
                feedAutoplayEpoch = feedAutoplayEpoch + 1,
                progressByContentId = emptyMap(),
            )
        }
        viewModelScope.launch {
            loadFeedTabSession(targetSession, tabKey)
        }
    }

    private fun rememberLeavingTab(progressByContentId: Map<String, Long>) {
        val session = feedSessionStore.activeSession() ?: return
        val videos = state.value.videos
        // Clamps the index to the list, e.g. index 7 with 5 items saves 4; an empty list saves 0.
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

    private fun applyFeedSession(session: VideoFeedTabSession, bumpEpoch: Boolean, requestImmediateAutoplay: Boolean = false) {
        // coerceAtLeast(0) keeps the range valid for an empty list, where coerceIn(0, -1) would
        // throw. Example: index 3 with 2 items gives 1; an empty list gives index 0 and an empty
        // contentId.
        val coercedIndex = session.currentIndex.coerceIn(0, (session.videos.items.size - 1).coerceAtLeast(0))
        val contentId = session.videos.items.getOrNull(coercedIndex)?.id ?: ""
        canLoadMoreVideos = session.hasMore
        canLoadPreviousVideos = session.hasPrevious
        // Restores the type 0 token so later saves write the same token back.
        if (session.tab.tabType == 0) {
            favoriteAndHistorySnapshotToken = session.snapshotToken
        }
        setState {
            copy(
                contentId = contentId,
                videos = session.videos,
                currentIndex = coercedIndex,
                contentSubCategory = session.tab.tabName.ifBlank { contentSubCategory },
                canLoadMore = !session.hasMore,
                isTabLoading = false,
                feedActiveTabKey = session.tab.tabKey,
                progressByContentId = session.progressByContentId,
                feedSessionEpoch = if (bumpEpoch) feedSessionEpoch + 1 else feedSessionEpoch,
                feedAutoplayEpoch = if (requestImmediateAutoplay) feedAutoplayEpoch + 1 else feedAutoplayEpoch,
            )
        }
    }

    /**
     * Saves the index as given, unclamped; applyFeedSession clamps it when the tab is restored.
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

}
