/*
 * Holds the filter menu's fixed shadow elevation and popup offsets in dp.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.ui.unit.dp

/** 筛选菜单的阴影高度与弹出偏移。 */
internal object HighlightReplayFilterMenuLayout {
    val Elevation = 1.dp
    val OffsetX = (-10).dp
    val OffsetY = 12.dp
}
