/*
 * Holds the sizes for the history tab's rows, series titles, event cards, ranking and player
 * cells. Fixed sizes are plain Dp constants. The insets and paddings are @Composable getters that
 * read BilliardTheme.dimens each time they are accessed, so they can only be read inside a
 * composition and follow whatever dimens the theme supplies.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * 历史赛程 tab 布局常数。
 */
internal object HistoryLayout {
    val rowHeight: Dp = 44.dp // 行高 44
    val dividerHeight: Dp = 1.dp // Divider 1px 切分行

    // 系列标题行
    val seriesHorizontalInset: Dp @Composable get() = BilliardTheme.dimens.spacingLarge
    val seriesTopPadding: Dp @Composable get() = BilliardTheme.dimens.spacingMedium
    val seriesBottomPadding: Dp @Composable get() = BilliardTheme.dimens.spacingSmall

    // 赛事卡片
    val cardBorderWidth: Dp = 1.dp
    val cardHorizontalInset: Dp @Composable get() = BilliardTheme.dimens.spacingLarge
    val cardVerticalGap: Dp @Composable get() = BilliardTheme.dimens.spacingSmall

    // 卡片头 / 内容
    val cardHeaderGap: Dp = 24.dp
    val cardHeaderVerticalPadding: Dp @Composable get() = BilliardTheme.dimens.spacingLarge
    val cardContentInset: Dp @Composable get() = BilliardTheme.dimens.spacingLarge

    // 排名
    val rankLabelGap: Dp = 6.dp
    val rankNumberWidth: Dp = 17.dp

    // 玩家：头像 + 名字
    val avatarSize: Dp = 24.dp
    val avatarNameGap: Dp = 6.dp
    val playerNameMaxWidth: Dp = 120.dp

    const val LoadMoreThreshold = 3
}
