/*
 * Holds immutable feed state for one tab: its paged videos, position, token and cursor values,
 * load flags, and a Long per content id. VideoFeedSessionStore replaces instances through copy
 * instead of changing them.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.VideoFeedTab
import com.brivirio.billiard.core.ui.paging.PagedListUiState

internal data class VideoFeedTabSession(
    val tab: VideoFeedTab,
    val videos: PagedListUiState<NewsUiItem> = PagedListUiState(emptyList()),
    val currentIndex: Int = 0,
    val feedToken: String? = null,
    val nextCursor: Long? = null,
    val snapshotToken: String? = null,
    val hasMore: Boolean = true,
    val hasPrevious: Boolean = false,
    val progressByContentId: Map<String, Long> = emptyMap(),
    val initialized: Boolean = false,
)
