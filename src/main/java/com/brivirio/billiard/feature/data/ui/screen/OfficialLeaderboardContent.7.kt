package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupUi

// One option row of the player ranking group menu: the group name, a check icon when
// selected, and a click handler.
@Composable
private fun PlayerRankingGroupRow(
    ui: RankingGroupUi,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val spacing = BilliardTheme.dimens
    // Click and test tag sit on the outer Box, so the whole fixed-height row, including the
    // padding applied inside, takes taps; the tag carries ui.id so each option is found
    // separately.
    Box(
        Modifier
            .fillMaxWidth()
            .height(PlayerRankingFilterLayout.menuRowHeight)
            .testTag("player_ranking_group_option_${ui.id}")
            .clickable(onClick = onClick),
    ) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = spacing.spacingLarge),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(spacing.spacingLarge),
        ) {
            // weight(1f) gives the name all width the icon leaves, so a long name ends in an
            // ellipsis instead of pushing the icon out.
            Text(
                ui.name,
                modifier = Modifier.weight(1f),
                style = BilliardTheme.typography.body1.asSingleLine().copy(
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                ),
                color = if (isSelected) BilliardPalette.color12B978 else BilliardPalette.color102023,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Selection shows as bold text, the same colour on text and icon, and this icon.
            if (isSelected) {
                // No contentDescription, so the icon has no spoken label.
                Icon(
                    painter = painterResource(R.drawable.ic_selectd_true),
                    contentDescription = null,
                    modifier = Modifier.size(spacing.iconSmall),
                    tint = BilliardPalette.color12B978,
                )
            }
        }
    }
}
