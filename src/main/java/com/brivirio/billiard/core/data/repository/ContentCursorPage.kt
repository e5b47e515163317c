/*
 * Holds a page of NewsSummary items with nullable next-cursor fields and a canLoadMore flag.
 */
package com.brivirio.billiard.core.data.repository

data class ContentCursorPage(
    val items: List<NewsSummary>,
    val nextCursorTime: String?,
    val nextCursorId: String?,
    val canLoadMore: Boolean
)
