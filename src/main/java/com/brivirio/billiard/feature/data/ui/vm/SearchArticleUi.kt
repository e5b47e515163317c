/*
 * Holds one article search result for display, with a single cover plus an optional list
 * defaulting to empty, a relative publish time and counts.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.format.RelativeTime

data class SearchArticleUi(
    val id: String,
    val title: String,
    val coverImage: String,
    val coverImages: List<String> = emptyList(),
    val publishTime: RelativeTime,
    val contentType: Int,
    val commentCount: Int,
    val readCount: Int
)
