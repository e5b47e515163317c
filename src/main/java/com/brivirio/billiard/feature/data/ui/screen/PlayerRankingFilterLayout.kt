/*
 * Holds fixed dp values as plain properties. Changing one here changes every place in the ranking
 * filter that reads it.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 排行筛选条及其下拉菜单的尺寸。 */
internal object PlayerRankingFilterLayout {
    val barHeight: Dp = 48.dp
    val MenuGap: Dp = 4.dp
    val menuRowHeight: Dp = 50.dp
    val MenuElevation: Dp = 6.dp
    val menuLoadingSize: Dp = 20.dp
    val MenuCheckSize: Dp = 14.dp
}
