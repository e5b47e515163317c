/*
 * Dialog height limits: two fractional caps, an absolute dp cap, and minimum content viewport
 * heights.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.dp

object BilliardDialogDefaults {

    const val MaxHeightFraction = 0.6f
    const val HardMaxHeightFraction = 0.9f
    val AbsoluteMaxHeight = 560.dp
    val MinContentViewportHeight = 80.dp
    val NoMinHeight = 0.dp
}
