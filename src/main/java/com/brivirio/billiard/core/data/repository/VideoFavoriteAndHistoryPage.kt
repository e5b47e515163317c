/*
 * Groups a page of summaries with an optional snapshot token, the current item's id and index, and
 * next and previous flags.
 */
package com.brivirio.billiard.core.data.repository

data class VideoFavoriteAndHistoryPage(
    val items: List<NewsSummary>,
    val sourceType: String = "",
    val snapshotToken: String? = null,
    val currentContentId: String? = null,
    val currentIndex: Int? = null,
    val hasNext: Boolean = false,
    val hasPrevious: Boolean = false,
)
