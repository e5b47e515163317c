package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.ui.unit.dp

/**
 * Fixed dp values; none of these follow theme dimens.
 */
internal object MatchFilterMenuLayout {
    val Elevation = 2.dp
    val CheckSize = 12.dp
    val OffsetX = 0.dp
    val OffsetY = 4.dp
}
