/*
 * Fixed dp sizes, kept as shared constants for layout code.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.dp

// 赛程页标题行高度与中间列宽度。
internal object ScheduleLayout {
    val headerHeight = 48.dp
    val centerWidth = 110.dp
}
