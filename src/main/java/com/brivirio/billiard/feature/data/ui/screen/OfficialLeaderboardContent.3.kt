package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupListUiState

@Composable
private fun PlayerRankingFilterBar(
    selectedType: SeasonRankingType,
    menuExpanded: Boolean,
    groupState: RankingGroupListUiState,
    selectedGroupId: String,
    onTypeSelected: (SeasonRankingType, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Null when no loaded group matches selectedGroupId, including while the list is still empty;
    // chips then get no group name.
    val selectedGroup = groupState.groups.firstOrNull { it.id == selectedGroupId }
    Row(
        modifier = modifier
            .height(PlayerRankingFilterLayout.barHeight)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
            .background(BilliardPalette.colorF3F3F3),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One equal-width chip per enum entry, in declaration order. Renaming a constant changes
        // its test tag. Clicking passes the current group id unchanged, and only the selected chip
        // can show the open menu.
        SeasonRankingType.entries.forEach { type ->
            PlayerRankingTypeChip(
                label = rankingTypeTitle(type),
                isSelected = type == selectedType,
                isMenuOpen = type == selectedType && menuExpanded,
                groupName = selectedGroup?.name,
                onClick = { onTypeSelected(type, selectedGroupId) },
                tag = "player_ranking_type_chip_${type.name}",
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun rankingTypeTitle(type: SeasonRankingType): String = when (type) {
    SeasonRankingType.ChineseEightBall -> stringResource(R.string.data_ranking_chinese_eight_ball)
    SeasonRankingType.ChineseNineBall -> stringResource(R.string.data_ranking_chinese_nine_ball)
    SeasonRankingType.Other -> stringResource(R.string.data_ranking_other)
}
