package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.ui.unit.dp

internal object AuthSheetLayout {
    val PortraitHeight = 529.dp
    val LandscapeHeight = 390.dp
    val WechatCompletePortraitHeight = 360.dp
    val WechatCompleteLandscapeHeight = 300.dp
    /**
     * Alpha runs from 0 to 1, so 0.6f means 60% opacity.
     */
    const val ScrimAlpha = 0.6f
}
