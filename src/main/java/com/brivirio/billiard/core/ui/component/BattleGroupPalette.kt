/*
 * Fixed ARGB colors for the first battle background, the badge fill and the badge text.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.graphics.Color

internal object BattleGroupPalette {

    val firstBattleBackground = Color(0xFFFFFFFF)
    val BadgeBackground = Color(0xFFF0F4F2)
    val badgeText = Color(0xFF000000)
}
