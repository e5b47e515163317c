package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private object StatsLayout {
    val FilterTrackHeight: Dp = 36.dp
    val FilterTrackInset: Dp = 2.dp

    val SectionTitleHeight: Dp = 40.dp
    val RadarHeight: Dp = 248.dp
    val CareerEmptyHeight: Dp = 124.dp
    val RadarHorizontalPadding: Dp = 12.dp
    /**
     * The outer point radius is 1.dp larger than the inner one. Keep outer above inner.
     */
    val RadarPointOuterRadius: Dp = 4.dp
    val RadarPointInnerRadius: Dp = 3.dp
    /**
     * Fraction of the available radius the radar uses. 0.88 leaves the outer 12% unused.
     */
    const val RadarRadiusFraction: Float = 0.88f
    const val ColumnCount: Int = 5
    const val StatCellAspectRatio: Float = 1f
}
