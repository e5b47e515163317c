package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.ui.unit.dp

/**
 * 赛事详情页 VS 头部尺寸常量。
 *
 * 头部高 `46dp`；中央 `VS` 徽标宽 `34dp` 高 `46dp`。
 */
internal object MatchDetailVsHeaderLayout {
    /** VS 头部固定高度。 */
    val height = 46.dp

    /** 中央 `VS` 徽标宽度。 */
    val vsWidth = 34.dp

    /** 中央 `VS` 徽标高度，与头部等高。 */
    val vsHeight = 46.dp
}
