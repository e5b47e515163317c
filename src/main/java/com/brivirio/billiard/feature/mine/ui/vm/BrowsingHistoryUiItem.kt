/*
 * Display data for one browsing-history row; the publish time arrives as a RelativeTime, and
 * coverImages defaults to an empty list.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.format.RelativeTime

data class BrowsingHistoryUiItem(
    val id: String,
    val title: String,
    val coverImage: String,
    val coverImages: List<String> = emptyList(),
    val publishTime: RelativeTime,
    val contentType: Int,
    val commentCount: Int,
    val readCount: Int,
)
