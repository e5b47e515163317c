/*
 * Tracks one feed session per tab key, along with the current tab list and which key is active.
 * setTabs merges in a new tab list: it creates sessions for new keys and refreshes the tab on
 * existing ones while keeping their feed state. Sessions for keys that drop out of the list stay
 * stored. The seed methods replace the recommend or favorite session with fresh content, add a tab
 * for it at the front if none is listed, and make it active. fallbackFavoriteIfMissing reads tabs,
 * so its result depends on the latest setTabs call.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.VideoFeedTab
import com.brivirio.billiard.core.ui.paging.PagedListUiState

internal class VideoFeedSessionStore {
    var tabs: List<VideoFeedTab> = emptyList()
        private set

    /**
     * Starts as the recommend key before any session exists, so activeSession() can return null.
     */
    var activeTabKey: String = RECOMMEND_KEY
        private set

    /**
     * Insertion-ordered, and no method here removes an entry.
     */
    private val sessions = linkedMapOf<String, VideoFeedTabSession>()

    fun setTabs(newTabs: List<VideoFeedTab>) {
        tabs = newTabs
        newTabs.forEach { tab ->
            val existing = sessions[tab.tabKey]
            if (existing == null) {
                sessions[tab.tabKey] = VideoFeedTabSession(tab = tab)
            } else if (existing.tab != tab) {
                sessions[tab.tabKey] = existing.copy(tab = tab)
            }
        }
    }

    fun get(tabKey: String): VideoFeedTabSession? = sessions[tabKey]

    fun activeSession(): VideoFeedTabSession? = sessions[activeTabKey]

    fun put(session: VideoFeedTabSession) {
        sessions[session.tab.tabKey] = session
    }

    fun setActive(tabKey: String) {
        // Any key other than the two fixed ones must already have a session.
        if (sessions.containsKey(tabKey) || tabKey == RECOMMEND_KEY || tabKey == FAVORITE_KEY) {
            activeTabKey = tabKey
        }
    }

    fun seedRecommend(videos: PagedListUiState<NewsUiItem>, initialIndex: Int, hasMore: Boolean) {
        seedEntry(
            tabKey = RECOMMEND_KEY,
            tabType = 1,
            tabName = "推荐",
            videos = videos,
            initialIndex = initialIndex,
            hasMore = hasMore,
        )
    }

    fun seedFavorite(videos: PagedListUiState<NewsUiItem>, initialIndex: Int, hasMore: Boolean) {
        seedEntry(
            tabKey = FAVORITE_KEY,
            tabType = 0,
            tabName = "收藏",
            videos = videos,
            initialIndex = initialIndex,
            hasMore = hasMore,
        )
    }

    // When the favorite tab is active but no longer offered, move its content (or an empty feed) to the recommend tab.
    fun fallbackFavoriteIfMissing(): Boolean {
        if (activeTabKey != FAVORITE_KEY) return false
        // tabType 0 is the type seedFavorite gives its tab.
        if (tabs.any { it.tabType == 0 }) return false
        val favorite = sessions[FAVORITE_KEY]
        // seedRecommend makes recommend active with the favorite's items and index, then the copy
        // carries progress over and clears the paging token and cursor.
        if (favorite != null && favorite.videos.items.isNotEmpty()) {
            seedRecommend(
                videos = favorite.videos,
                initialIndex = favorite.currentIndex,
                hasMore = favorite.hasMore,
            )
            sessions[RECOMMEND_KEY] = sessions.getValue(RECOMMEND_KEY).copy(
                progressByContentId = favorite.progressByContentId,
                feedToken = null,
                nextCursor = null,
            )
        } else {
            activeTabKey = RECOMMEND_KEY
            // An existing recommend session is kept as is; only a missing one is seeded empty with
            // hasMore true.
            if (sessions[RECOMMEND_KEY] == null) {
                seedRecommend(PagedListUiState(emptyList()), initialIndex = 0, hasMore = true)
            }
        }
        return true
    }

    private fun seedEntry(
        tabKey: String,
        tabType: Int,
        tabName: String,
        videos: PagedListUiState<NewsUiItem>,
        initialIndex: Int,
        hasMore: Boolean,
    ) {
        val tab = tabs.firstOrNull { it.tabKey == tabKey } ?: VideoFeedTab(tabName, tabType)
        if (tabs.none { it.tabKey == tabKey }) {
            tabs = listOf(tab) + tabs.filterNot { it.tabKey == tabKey }
        }
        // Example: 3 items with initialIndex 7 gives 2, with -1 gives 0, and no items gives 0.
        val index = when {
            videos.items.isEmpty() -> 0
            else -> initialIndex.coerceIn(0, videos.items.lastIndex)
        }
        sessions[tabKey] = VideoFeedTabSession(
            tab = tab,
            videos = videos,
            currentIndex = index,
            hasPrevious = false,
            hasMore = hasMore,
            initialized = videos.items.isNotEmpty(),
        )
        activeTabKey = tabKey
    }

    companion object {
        const val RECOMMEND_KEY = "recommend"
        const val FAVORITE_KEY = "favorite"
    }
}
