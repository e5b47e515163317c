/*
 * Holds the dp sizes the my-comments screen draws with, plus one Int constant.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 我的评论布局常量。 */
internal object MyCommentsLayout {
    val headerHeight: Dp = 40.dp
    val bubbleGap: Dp = 8.dp
    val actionRowHeight: Dp = 36.dp
    val contentHorizontalPadding: Dp = 12.dp
    val articleIconSize: Dp = 15.dp
    val articleIconBottomPadding: Dp = 6.dp
    val articleTitleStartPadding: Dp = 19.dp
    val articleTitleBottomPadding: Dp = 4.dp
    val bubblePadding: Dp = 12.dp
    /**
     * Text gap inside the user's own bubble. Other bubbles use bubbleTextGap.
     */
    val bubbleTextGapMine: Dp = 10.dp
    val bubbleTextGap: Dp = 4.dp
    val actionArrowGap: Dp = 6.dp
    val actionArrowWidth: Dp = 6.dp
    val actionArrowHeight: Dp = 10.dp
    val dividerThickness: Dp = 1.dp
    val segmentedTabHeight: Dp = 36.dp
    val segmentedTabInset: Dp = 2.dp
    /**
     * This is the only member that is not a Dp. It is a compile-time Int constant.
     */
    const val loadMoreThreshold: Int = 3
}
