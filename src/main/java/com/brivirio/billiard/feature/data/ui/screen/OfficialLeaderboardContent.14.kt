package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme

@Composable
private fun PreviewSeasonRankingRowChineseEightBall() {
    PreviewSeasonRankingRows(type = SeasonRankingType.ChineseEightBall)
}

@Composable
private fun PreviewSeasonRankingRowChineseNineBall() {
    PreviewSeasonRankingRows(type = SeasonRankingType.ChineseNineBall)
}

@Composable
private fun PreviewSeasonRankingRows(type: SeasonRankingType) {
    BilliardTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(BilliardTheme.colors.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Alternation follows list position, not rank: index 0 and 2 (ranks 1 and 4) get the
            // page background and index 1 gets white. The sample ranks skip 3.
            listOf(
                SeasonRankingPreviewData.rankingItem(rank = 1, displayName = "张三"),
                SeasonRankingPreviewData.rankingItem(rank = 2, displayName = "李四"),
                SeasonRankingPreviewData.rankingItem(rank = 4, displayName = "王五"),
            ).forEachIndexed { index, item ->
                // Rows alternate between the page background and white.
                SeasonRankingRow(
                    item = item,
                    type = type,
                    background = if (index % 2 == 0) BilliardPalette.minePageBackground else Color.White,
                    onClick = {},
                )
                // No divider after the last of the three rows.
                if (index < 2) {
                    // The bound 2 is tied to the three-item list. A fourth item would leave no
                    // divider between the third and fourth rows unless it is raised.
                    SeasonRankingDivider()
                }
            }
        }
    }
}
