/*
 * A feed page of summaries, with an optional token and cursor for fetching more.
 */
package com.brivirio.billiard.core.data.repository

data class VideoFeedCursorPage(
    val items: List<NewsSummary>,
    val feedToken: String? = null,
    val nextCursor: Long? = null,
    val hasMore: Boolean = false,
)
