package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private object MatchLayout {
    val MainTabHeight = 40.dp
    val MainTabWidth = 52.dp
    val MainTabSpacing = 24.dp
    /**
     * Vertical offset of the label inside the 40 dp main tab.
     */
    val MainTabTextTop = 9.dp
    val MainTabIndicatorWidth = 10.dp
    val FilterActiveColor = Color(0xFF12B978)
    val UnselectedTabColor = Color(0xFF666666)
}
