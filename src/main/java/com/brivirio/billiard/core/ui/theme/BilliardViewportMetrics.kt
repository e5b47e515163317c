/*
 * Carries a viewport's width and height in dp as one value compared by content.
 */
package com.brivirio.billiard.core.ui.theme

import androidx.compose.ui.unit.Dp

data class BilliardViewportMetrics(
    val width: Dp,
    val height: Dp
)
