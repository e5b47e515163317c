/*
 * Holds fixed sizes for the data screen's main tab header and the accent color used for an active
 * filter.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 数据主表头布局常量。
 */
internal object DataScreenLayout {
    val mainTabHeight = 40.dp
    val MainTabWidth = 52.dp
    val mainTabSpacing = 24.dp
    val mainTabTextTop = 9.dp
    val MainTabIndicatorWidth = 10.dp
    val filterActiveColor = Color(0xFF12B978)
}
