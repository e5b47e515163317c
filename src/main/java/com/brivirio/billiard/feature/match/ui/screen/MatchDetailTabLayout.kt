package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.ui.unit.dp

internal object MatchDetailTabLayout {
    val height = 48.dp
    val touchWidth = 68.dp
    /**
     * indicatorTop plus indicatorHeight equals height (44 + 4 = 48 dp), so the indicator ends at
     * the tab bar's bottom edge.
     */
    val indicatorTop = 44.dp
    val indicatorWidth = 44.dp
    val indicatorHeight = 4.dp
    val dividerHeight = 1.dp
}
