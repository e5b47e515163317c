/*
 * Fixed Dp sizes and a load threshold for the player ranking list: list and row padding, header
 * height and corner, row height, and fixed column widths for rank, points and prize.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 选手排行列表布局常数：列宽、表头高、列表 padding。
 */
internal object PlayerRankingLayout {
    val listHorizontalInset: Dp = 16.dp // contentPadding 16/0
    val listVerticalInset: Dp = 0.dp

    val rowHorizontalPadding: Dp = 12.dp // paddingHorizontal 12
    val headerHeight: Dp = 40.dp
    val headerCorner: Dp = 8.dp

    val rowHeight: Dp = 50.dp

    val rankWidth: Dp = 40.dp
    /**
     * The medal slot is 4dp narrower than the 28dp avatar.
     */
    val medalSlotSize: Dp = 24.dp // 头像 28，奖牌位 24，顺排

    val avatarSize: Dp = 28.dp
    val avatarNameGap: Dp = 8.dp // 单玩家 avatar-name gap 8

    val pointsWidth: Dp = 70.dp
    val prizeWidth: Dp = 90.dp

    const val LoadMoreThreshold = 3
}
