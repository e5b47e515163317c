/*
 * Fixed sizes and colors for the match screen's main tabs and filter check, kept as shared
 * constants so every composable uses the same values.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object MatchLayout {
    val mainTabHeight = 40.dp
    val mainTabWidth = 52.dp
    val mainTabSpacing = 24.dp
    val mainTabTextTop = 9.dp
    val mainTabIndicatorWidth = 10.dp
    val filterActiveColor = Color(0xFF12B978)
    val filterCheckSize = 16.dp
    val unselectedTabColor = Color(0xFF666666)
}
