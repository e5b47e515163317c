package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.ui.unit.dp

private object MatchDetailTabLayout {
    val Height = 48.dp
    val TouchWidth = 68.dp
    /**
     * IndicatorTop plus IndicatorHeight equals Height (44 + 4 = 48 dp), so the indicator ends at
     * the tab bar's bottom edge.
     */
    val IndicatorTop = 44.dp
    val IndicatorWidth = 44.dp
    val IndicatorHeight = 4.dp
    val DividerHeight = 1.dp
}
