package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private object YearFilterLayout {
    val ItemHeight: Dp = 56.dp
    /**
     * Black with alpha 0x4D, about 30% opacity (77 of 255).
     */
    val ScrimColor: Color = Color(0x4D000000)
}
