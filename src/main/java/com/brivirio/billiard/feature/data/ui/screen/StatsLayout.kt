/*
 * Fixed dimensions and ratios for the stats screen: the filter track, section titles, the radar
 * chart and its points, the career empty state, and a five-column grid of square stat cells.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object StatsLayout {
    val filterTrackHeight: Dp = 36.dp
    val filterTrackInset: Dp = 2.dp

    val SectionTitleHeight: Dp = 40.dp
    val radarHeight: Dp = 248.dp
    val careerEmptyHeight: Dp = 124.dp
    val radarHorizontalPadding: Dp = 12.dp
    val radarPointOuterRadius: Dp = 4.dp
    val radarPointInnerRadius: Dp = 3.dp
    const val RadarRadiusFraction: Float = 0.88f
    const val ColumnCount: Int = 5
    const val StatCellAspectRatio: Float = 1f
}
