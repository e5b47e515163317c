/*
 * Holds fixed dp values for elevation, a check size and an x/y offset.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.ui.unit.dp

internal object MatchFilterMenuLayout {
    val elevation = 2.dp
    val checkSize = 12.dp
    val offsetX = 0.dp
    val offsetY = 4.dp
}
