/*
 * Holds mutable global fields for a video list, its cursor, category and preferred tab, which any
 * caller can set and read. They persist until clear() restores each default. windowAround cuts a
 * list down to a slice around one position.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.paging.PagedListUiState

object VideoListHolder {
    const val ENTRY_WINDOW_RADIUS = 4

    var contentIds: PagedListUiState<NewsUiItem> = PagedListUiState(emptyList())
    var cursorTime: String? = null
    var cursorId: String? = null
    var categoryId: String? = null
    var categoryName: String? = null
    var canLoadMore: Boolean = false
    var initialIndex: Int = 0
    /**
     * Same string as VideoFeedSessionStore.RECOMMEND_KEY, but written here as a separate literal.
     */
    var preferredTabKey: String = "recommend"
    var favoriteAndHistorySourceType: String? = null

    // Returns up to `radius` items on each side of `position`, plus the position's index inside that slice.
    fun <T> windowAround(
        items: List<T>,
        position: Int,
        radius: Int = ENTRY_WINDOW_RADIUS,
    ): Pair<List<T>, Int> {
        if (items.isEmpty()) return emptyList<T>() to 0
        // Example: 20 items, position 10 and radius 4 give start 6 and end 15, so 9 items and
        // index 4. Position 1 gives start 0, 6 items and index 1.
        val safePosition = position.coerceIn(0, items.lastIndex)
        val start = (safePosition - radius).coerceAtLeast(0)
        val end = (safePosition + radius + 1).coerceAtMost(items.size)
        return items.subList(start, end).toList() to (safePosition - start)
    }

    fun clear() {
        contentIds = PagedListUiState(emptyList())
        cursorTime = null
        cursorId = null
        categoryId = null
        categoryName = null
        canLoadMore = false
        initialIndex = 0
        preferredTabKey = "recommend"
        favoriteAndHistorySourceType = null
    }
}
