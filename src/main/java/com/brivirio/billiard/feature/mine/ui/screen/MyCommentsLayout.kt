package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 我的评论布局常量。 */
internal object MyCommentsLayout {
    val HeaderHeight: Dp = 40.dp
    val BubbleGap: Dp = 8.dp
    val ActionRowHeight: Dp = 36.dp
    val ContentHorizontalPadding: Dp = 12.dp
    val ArticleIconSize: Dp = 15.dp
    val ArticleIconBottomPadding: Dp = 6.dp
    val ArticleTitleStartPadding: Dp = 19.dp
    val ArticleTitleBottomPadding: Dp = 4.dp
    val BubblePadding: Dp = 12.dp
    /**
     * Text gap inside the user's own bubble. Other bubbles use BubbleTextGap.
     */
    val BubbleTextGapMine: Dp = 10.dp
    val BubbleTextGap: Dp = 4.dp
    val ActionArrowGap: Dp = 6.dp
    val ActionArrowWidth: Dp = 6.dp
    val ActionArrowHeight: Dp = 10.dp
    val DividerThickness: Dp = 1.dp
    val SegmentedTabHeight: Dp = 36.dp
    val SegmentedTabInset: Dp = 2.dp
    /**
     * Load-more trigger distance, counted in items rather than dp.
     */
    const val LoadMoreThreshold: Int = 3
}
