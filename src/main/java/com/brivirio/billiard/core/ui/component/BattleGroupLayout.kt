/*
 * Fixed dp sizes, a fold threshold count and a zero alpha for battle group layout.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.dp

internal object BattleGroupLayout {

    const val FoldThreshold = 2
    val badgeHeight = 18.dp
    val arrowSize = 8.dp
    const val ExpandedTimeAlpha = 0f
}
