/*
 * Dimensions for browsing history rows, thumbnails, selection circles, the delete button and
 * segmented tabs, plus a load-more threshold.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object BrowsingHistoryLayout {
    /**
     * Unlike the other members, this is an item count, not a Dp.
     */
    const val loadMoreThreshold: Int = 3
    val newsRowHeight: Dp = 94.dp
    val thumbnailWidth: Dp = 106.dp
    val thumbnailHeight: Dp = 70.dp
    val commentIconWidth: Dp = 14.dp
    val commentIconHeight: Dp = 14.dp
    val dividerThickness: Dp = 1.dp
    val checkCircleSize: Dp = 18.dp
    val deleteButtonHeight: Dp = 32.dp
    val segmentedTabHeight: Dp = 32.dp
    val segmentedTabInset: Dp = 2.dp
}
