package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.ui.graphics.Color

/** 比赛状态对应的视觉配置。 */
internal data class MatchStatusUiConfig(
    val text: String,
    val containerColor: Color,
    val contentColor: Color,
    val showLiveDecorations: Boolean = false,
    val borderColor: Color? = null,
)
