package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupListUiState
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupUi

// Draws the player ranking group menu in its loading, error, empty and list states.
@Composable
private fun PlayerRankingGroupMenu(
    state: RankingGroupListUiState,
    selectedId: String?,
    onRetry: () -> Unit,
    onSelect: (String) -> Unit,
) {
    // Branch order matters. Loading wins even when groups are already present. An error replaces
    // the menu only when there are no groups, so a failed reload with earlier groups still shows
    // the list.
    when {
        state.loading -> Box(
            Modifier
                .fillMaxWidth()
                .height(PlayerRankingFilterLayout.menuRowHeight),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(PlayerRankingFilterLayout.menuLoadingSize),
                color = BilliardTheme.colors.primary,
                strokeWidth = 2.dp,
            )
        }
        // The whole fixed-height row is the retry target, tagged so UI tests can find it.
        state.groups.isEmpty() && state.error != null -> Box(
            Modifier
                .fillMaxWidth()
                .height(PlayerRankingFilterLayout.menuRowHeight)
                .testTag("player_ranking_group_retry")
                .clickable(onClick = onRetry),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.data_ranking_group_load_failed),
                color = BilliardTheme.colors.secondaryText,
                maxLines = 1,
                style = BilliardTheme.typography.caption,
            )
        }
        // Reached only when loading has finished and no error is set.
        state.groups.isEmpty() -> Box(
            Modifier
                .fillMaxWidth()
                .height(PlayerRankingFilterLayout.menuRowHeight),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.data_ranking_group_empty),
                color = BilliardTheme.colors.secondaryText,
                maxLines = 1,
                style = BilliardTheme.typography.caption,
            )
        }
        else -> Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            state.groups.forEachIndexed { index, ui ->
                val selected = ui.id == selectedId
                // A null selectedId matches no group, so then no row is marked selected.
                PlayerRankingGroupRow(ui = ui, selected = selected, onClick = { onSelect(ui.id) })
                // Dividers go only between rows: three groups give two dividers, and a single
                // group gives none.
                if (index < state.groups.lastIndex) {
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = BilliardTheme.colors.commentMenuDivider,
                    )
                }
            }
        }
    }
}
