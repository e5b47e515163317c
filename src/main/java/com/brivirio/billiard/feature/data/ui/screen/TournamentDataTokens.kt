/*
 * Colour token for the light grey top divider on the tournament data screen.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color

internal object TournamentDataTokens {
    val topDivider: Color = Color(0xFFE5E5E5)
}
