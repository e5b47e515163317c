/*
 * Fixed dp dimensions for the season ranking table: header and row heights, avatar size, paddings
 * and column widths.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.dp

internal object SeasonRankingLayout {
    val headerHeight = 40.dp
    val rowHeight = 50.dp
    val avatarSize = 24.dp
    val contentStart = 12.dp
    val contentEnd = 8.dp
    val rankWidth = 40.dp
    val avatarNameGap = 4.dp
    val statWidth = 48.dp
    val scoreWidth = 46.dp
}
