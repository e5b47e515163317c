package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.ui.graphics.Color

/** 排行页面级语义 Token。 */
internal object PlayerRankingTokens {
    /** Divider color (ARGB). */
    val Divider = Color(0xFFE2E8E6)
}
