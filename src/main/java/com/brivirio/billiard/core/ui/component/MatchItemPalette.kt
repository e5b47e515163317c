/*
 * Holds the fixed colors for match list rows: the date header, gray text, avatars, status pills,
 * the live badge, the score green and a set of channel colors. Every literal is ARGB with full
 * 0xFF alpha.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.graphics.Color

internal object MatchItemPalette {
    val dateHeaderBackground = Color(0xFFF0F4F2)
    val dateHeaderText = Color(0xFF808080)
    val titleGray = Color(0xFF666666)
    val expandedMetaText = Color(0xFF98A6A3)
    val compactAvatar = Color(0xFFCCCCCC)
    val compactAvatarText = Color.White
    val expandedAvatar = Color(0xFFE2E8E6)
    val expandedAvatarText = Color(0xFF60706D)
    val expandedStatusText = Color(0xFF60706D)
    val racePill = Color(0xFFD6F9EA)
    /**
     * finishedPill has the same value as expandedAvatar, while finishedPillFill is a slightly
     * different gray.
     */
    val finishedPill = Color(0xFFE2E8E6)
    val finishedPillFill = Color(0xFFE0E0E0)
    val replayPillFill = Color(0xFFEAFBF5)
    val liveBadge = Color(0xFFFA3B47)
    val scoreGreen = Color(0xFF12B978)
    val statusBorder = Color(0xFFD4DDDA)

    val channelGreen = Color(0xFF8FCD9D)
    val channelGreen2 = Color(0xFF0CBB7E)
    val channelRed = Color(0xFFE68A82)
    val channelYellow = Color(0xFFF5B041)
    val channelBlue = Color(0xFF6BB5D9)
}
