package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.dp

/**
 * Sizes and animation duration of the data screen's reveal search slot.
 */
internal object DataRevealSearchLayout {
    val revealSlop = 16.dp
    val barHeight = 36.dp
    /**
     * The slot is 16 dp taller than the bar (52 − 36).
     */
    val slotHeight = 52.dp
    /**
     * Plain milliseconds, not a dp value.
     */
    const val AnimationMillis = 180
}
