package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color

object PlayerProfilePalette {
    val FollowedBackground = Color(0xFFA0D4C4)
    /**
     * Colors for first, second and third; HonorOther covers the rest.
     */
    val HonorChampion = Color(0xFFCA9A45)
    val HonorRunnerUp = Color(0xFF909090)
    val HonorThird = Color(0xFF9C6748)
    val HonorOther = Color(0xFF000000)
}
