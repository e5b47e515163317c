/*
 * Pairs a next-time string and a next-id string as one paging position.
 */
package com.brivirio.billiard.feature.news.ui.vm

data class PageCursor(
    val nextTime: String = "",
    val nextId: String = "",
)
