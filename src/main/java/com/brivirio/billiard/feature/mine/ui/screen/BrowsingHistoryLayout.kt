package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object BrowsingHistoryLayout {
    /**
     * Number of items before the end of the list at which the next page is requested.
     */
    const val LoadMoreThreshold: Int = 3
    val NewsRowHeight: Dp = 94.dp
    val ThumbnailWidth: Dp = 106.dp
    val ThumbnailHeight: Dp = 70.dp
    val CommentIconWidth: Dp = 14.dp
    val CommentIconHeight: Dp = 14.dp
    val DividerThickness: Dp = 1.dp
    val CheckCircleSize: Dp = 18.dp
    val DeleteButtonHeight: Dp = 32.dp
    val SegmentedTabHeight: Dp = 32.dp
    val SegmentedTabInset: Dp = 2.dp
}
