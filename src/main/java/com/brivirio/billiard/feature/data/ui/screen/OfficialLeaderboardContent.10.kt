package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.component.BilliardAckDialog
import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R

/**
 * Column header for one season ranking table. The two middle stat labels depend on the ranking
 * type. The score column opens an explanation dialog and reports its window bounds for the feature
 * guide.
 */
@Composable
private fun SeasonRankingHeader(
    type: SeasonRankingType,
    onScoreHeaderHole: (Rect) -> Unit = {},
) {
    // Saveable state keeps the score dialog open across configuration changes such as rotation.
    val scoreDialogVisible = rememberSaveable { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(SeasonRankingLayout.headerHeight)
            .background(BilliardTheme.colors.surface)
            .testTag("season_ranking_header_${type.name}")
            .padding(
                start = SeasonRankingLayout.contentStart,
                end = SeasonRankingLayout.contentEnd,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RankingCell(
            text = stringResource(R.string.data_rank),
            width = SeasonRankingLayout.rankWidth,
            highlighted = true,
            textAlign = TextAlign.Start,
        )
        // The only weighted child: it takes whatever width the fixed-width columns leave and clips
        // to one line.
        Text(
            text = stringResource(R.string.data_player),
            modifier = Modifier.weight(1f),
            style = BilliardTheme.typography.caption.asSingleLine(),
            color = BilliardPalette.gray666,
            textAlign = TextAlign.Start,
            maxLines = 1,
        )
        // ChineseEightBall shows clearance labels; every other type falls through to the gold
        // labels.
        RankingCell(
            text = stringResource(
                if (type == SeasonRankingType.ChineseEightBall) {
                    R.string.data_season_ranking_clearance
                } else {
                    R.string.data_season_ranking_big_gold
                },
            ),
            width = SeasonRankingLayout.statWidth,
            highlighted = true,
        )
        RankingCell(
            text = stringResource(
                if (type == SeasonRankingType.ChineseEightBall) {
                    R.string.data_season_ranking_table_clear
                } else {
                    R.string.data_season_ranking_small_gold
                },
            ),
            width = SeasonRankingLayout.statWidth,
            highlighted = true,
        )
        RankingCell(
            text = stringResource(R.string.data_season_ranking_win_rate),
            width = SeasonRankingLayout.statWidth,
            highlighted = true,
        )
        // Both the guide hole and the dialog trigger cover the whole column height, not just the
        // label.
        Box(
            modifier = Modifier
                .width(SeasonRankingLayout.scoreWidth)
                .fillMaxHeight()
                // Reports the score column's window bounds for the feature guide.
                .onGloballyPositioned { coordinates ->
                    onScoreHeaderHole(guideHoleInWindow(coordinates))
                }
                .clickable { scoreDialogVisible.value = true },
            contentAlignment = Alignment.Center,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.data_season_ranking_score),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    color = BilliardPalette.gray666,
                    maxLines = 1,
                )
                // The icon has no description because the adjacent score text already labels the
                // control. An unspecified tint keeps the drawable's own colors.
                Icon(
                    painter = painterResource(R.drawable.ic_help),
                    contentDescription = null,
                    modifier = Modifier
                        .size(BilliardTheme.dimens.iconTiny)
                        .padding(top = 2.dp),
                    tint = Color.Unspecified,
                )
            }
        }
        Spacer(modifier = Modifier.width(2.dp))

        // The dialog shows in its own window, so placing it inside the Row adds no width.
        // Dismissing it clears the flag.
        if (scoreDialogVisible.value) {
            BilliardAckDialog(
                title = stringResource(R.string.data_season_ranking_score_dialog_title),
                message = stringResource(R.string.data_season_ranking_score_dialog_message),
                ackText = stringResource(R.string.data_season_ranking_score_dialog_ack),
                onDismissRequest = { scoreDialogVisible.value = false },
                contentSingleLine = true,
            )
        }
    }
}
