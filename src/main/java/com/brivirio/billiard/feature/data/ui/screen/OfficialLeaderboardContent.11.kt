package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.component.BilliardMedalIcon
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.ui.screen.tabs.TournamentPlayerAvatar
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

/**
 * One season ranking row: rank or medal, avatar and name, then four fixed-width stat columns.
 */
@Composable
private fun SeasonRankingRow(
    colorInt: Color,
    type: SeasonRankingType,
    item: SeasonRankingUiItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Background and clickable come before padding, so the fill and the tap area cover the padded
    // edges too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(SeasonRankingLayout.rowHeight)
            .background(colorInt)
            .testTag("season_ranking_row")
            .clickable(
                enabled = item.playerId.isNotBlank(),
                onClick = onClick
            )
            .padding(
                start = SeasonRankingLayout.contentStart,
                end = SeasonRankingLayout.contentEnd
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .width(SeasonRankingLayout.rankWidth)
                .offset(x = (-7).dp),
            contentAlignment = Alignment.Center
        ) {
            // The top three ranks get a medal instead of a number
            if (item.rank in 1..3) {
                BilliardMedalIcon(rank = item.rank)
            } else {
                Text(
                    text = item.rank.toString(),
                    style = BilliardTheme.typography.subtitle2,
                    color = BilliardPalette.gray666,
                    maxLines = 1,
                    textAlign = TextAlign.Center
                )
            }
        }
        // This group takes all width the fixed rank and stat columns leave; the name's own weight
        // lets a long name ellipsize without pushing the avatar out.
        Row(
            modifier = Modifier
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TournamentPlayerAvatar(
                name = item.playerName,
                avatarUrl = item.avatarUrl,
                size = SeasonRankingLayout.avatarSize,
                modifier = Modifier.testTag("season_ranking_avatar_${item.id}")
            )
            Spacer(Modifier.width(SeasonRankingLayout.avatarNameGap))
            // A blank name is shown as "-".
            Text(
                text = item.playerName.ifBlank { "-" },
                style = BilliardTheme.typography.body1.asSingleLine(),
                color = BilliardPalette.gray666,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
        // Chinese eight-ball shows clearance counts; other types show gold counts
        val firstValue = if (type == SeasonRankingType.ChineseEightBall) {
            item.clearanceCount.toString()
        } else {
            item.bigGold.toString()
        }
        // Each stat cell is statWidth minus spacingSmall, and the spacer after it adds
        // spacingSmall back, so every column takes exactly statWidth.
        RankingCell(
            firstValue,
            SeasonRankingLayout.statWidth - BilliardTheme.dimens.spacingSmall
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
        // Same type switch as the first column: table clear count for Chinese eight-ball, small
        // gold otherwise.
        val secondValue = if (type == SeasonRankingType.ChineseEightBall) {
            item.tableClearCount.toString()
        } else {
            item.smallGold.toString()
        }
        RankingCell(
            secondValue,
            SeasonRankingLayout.statWidth - BilliardTheme.dimens.spacingSmall
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
        RankingCell(
            item.winRate,
            SeasonRankingLayout.statWidth - BilliardTheme.dimens.spacingSmall
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
        RankingCell(
            item.score.toString(),
            SeasonRankingLayout.statWidth - BilliardTheme.dimens.spacingSmall
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
    }
}
