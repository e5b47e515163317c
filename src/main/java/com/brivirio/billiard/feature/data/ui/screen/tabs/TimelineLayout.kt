/*
 * Fixed Dp sizes for the timeline: a 1dp card border, a 3×16dp indicator whose 1.5dp radius is
 * half its width, a 62dp time column, and dividers.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 时间线形状/尺寸常数（边框、指示条、时间列宽、分隔线）。
 */
internal object TimelineLayout {
    val cardBorderWidth: Dp = 1.dp

    val indicatorWidth: Dp = 3.dp
    val indicatorHeight: Dp = 16.dp
    val indicatorRadius: Dp = 1.5.dp
    val timeWidth: Dp = 62.dp // 时间列宽
    val dividerHeight: Dp = 1.dp
}
