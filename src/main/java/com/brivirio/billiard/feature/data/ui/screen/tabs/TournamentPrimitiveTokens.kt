/*
 * Fixed background and text colours that TournamentPlayerAvatar applies to every avatar.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.ui.graphics.Color

/**
 * 选手头像默认配色。
 */
internal object TournamentPrimitiveTokens {
    val avatarBackground = Color(0xFFE2E8E6)
    val avatarText = Color(0xFF60706D)
}
