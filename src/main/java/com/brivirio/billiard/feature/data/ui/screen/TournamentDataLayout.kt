/*
 * Fixed sizes for the tournament data screen's top bar, its divider, and the tab bar with its
 * indicator.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object TournamentDataLayout {
    val topBarHeight: Dp = 40.dp
    val topDividerInset: Dp = 10.dp
    val TabGap: Dp = 16.dp
    /**
     * Half the gap goes on each side of a tab, so neighbouring tabs sit 16.dp apart.
     */
    val tabItemHorizontalPadding: Dp = TabGap / 2f
    val tabBarSideInset: Dp = 28.dp
    val IndicatorWidth: Dp = 28.dp
    val IndicatorHeight: Dp = 4.dp
    val indicatorRadius: Dp = 2.dp
}
