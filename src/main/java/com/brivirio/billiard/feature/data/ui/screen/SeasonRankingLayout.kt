package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.dp

/**
 * Fixed sizes for the season ranking table: rank, stat and score columns keep constant widths.
 */
private object SeasonRankingLayout {
    val HeaderHeight = 40.dp
    val RowHeight = 50.dp
    val AvatarSize = 24.dp
    val ContentStart = 12.dp
    val ContentEnd = 8.dp
    val RankWidth = 40.dp
    val AvatarNameGap = 4.dp
    val StatWidth = 48.dp
    val ScoreWidth = 46.dp
}
