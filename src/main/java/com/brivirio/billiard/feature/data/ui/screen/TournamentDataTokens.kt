package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color

private object TournamentDataTokens {
    /**
     * Alpha 0xFF makes this divider color fully opaque.
     */
    val TopDivider: Color = Color(0xFFE5E5E5)
}
