/*
 * Shared sizing, count and timing constants for a row of bars.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.dp

internal object LiveSignalBarsLayout {
    const val BarCount = 3
    const val DurationMillis = 2_000
    const val Viewport = 8f
    const val BarWidthUnits = 1.6f
    /**
     * Three bars and two gaps at 1.6 units each fill the 8-unit viewport exactly.
     */
    const val GapUnits = 1.6f
    const val MinHeightFraction = 0.28f

    val size = 12.dp
}
