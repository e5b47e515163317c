package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.dp

/** Elevation and vertical offset of the data filter menu. */
internal object DataFilterMenuLayout {
    /**
     * Both values are dp, so they scale with screen density.
     */
    val elevation = 2.dp
    val offsetY = 16.dp
}
