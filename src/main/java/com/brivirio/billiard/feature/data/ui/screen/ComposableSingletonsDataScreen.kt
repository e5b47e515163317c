/*
 * Renders the data feature's UI in the IDE preview panel with fixed inputs rather than live data.
 * Each function is a private, argument-free @Preview composable. Some show a single piece, such as
 * the top bar for one tab, a tab item or the selected icon. Others combine pieces, using a fake
 * repository or preview ranking state. Callbacks are empty lambdas, so the previews react to no
 * clicks or events.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.brivirio.billiard.core.data.repository.FakeDataRepository
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.ui.vm.DataTab

@Preview
@Composable
private fun previewDataScreen() {
    // The fake repository lets the whole screen compose without a real data source.
    dataScreen(repository = FakeDataRepository())
}

@Preview
@Composable
private fun previewSeasonRanking() {
    // Stacks the top bar above the ranking content on the theme background, so the ranking tab is
    // seen together with its header.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.background)
    ) {
        PreviewDataTopBar(
            selectedTab = DataTab.Ranking89,
        )
        SeasonRankingContent(
            uiState = DataScreenPreviewData.rankingState(),
            onEvent = {},
            modifier = Modifier.fillMaxSize(),
        )
    }
}

@Preview
@Composable
private fun previewTournamentTopBar() {
    PreviewDataTopBar(
        selectedTab = DataTab.Tournament,
    )
}

@Preview
@Composable
private fun previewRankingTopBar() {
    PreviewDataTopBar(
        selectedTab = DataTab.Ranking89,
    )
}

@Preview
@Composable
private fun previewTabRow() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(BilliardTheme.dimens.spacingLarge),
        horizontalArrangement = Arrangement.spacedBy(DataScreenLayout.mainTabSpacing),
        verticalAlignment = Alignment.Top,
    ) {
        // One selected and one unselected item are placed side by side so that both visual states
        // can be compared. Each has its own test tag.
        DataTabItem(
            title = stringResource(com.brivirio.billiard.feature.data.R.string.data_tab_tournament),
            isSelected = true,
            testTag = "preview_tab_item_selected",
            onClick = {},
        )
        DataTabItem(
            title = stringResource(com.brivirio.billiard.feature.data.R.string.data_leaderboard_player),
            isSelected = false,
            testTag = "preview_tab_item_unselected",
            onClick = {},
        )
    }
}

@Preview
@Composable
private fun previewSelectedIcon() {
    Icon(
        painter = painterResource(id =R.drawable.ic_selected_true),
        contentDescription = null,
        tint = Color.Unspecified,
        modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
    )
}
