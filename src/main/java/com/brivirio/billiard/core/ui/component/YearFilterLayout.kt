/*
 * Fixed values shared by the year filter layout: the item row height and the scrim color.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object YearFilterLayout {
    val itemHeight: Dp = 56.dp
    val scrimColor: Color = Color(0x4D000000)
}
