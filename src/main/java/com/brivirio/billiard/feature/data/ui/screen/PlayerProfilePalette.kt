/*
 * Fixed profile colors: each value's high byte is FF, so all are fully opaque.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color

object PlayerProfilePalette {
    val FollowedBackground = Color(0xFFA0D4C4)
    val honorChampion = Color(0xFFCA9A45)
    val honorRunnerUp = Color(0xFF909090)
    val honorThird = Color(0xFF9C6748)
    val honorOther = Color(0xFF000000)
}
