/*
 * Keeps ready-made composable lambdas as values on two objects, so each is created once and can be
 * passed wherever a content slot is expected. The first object fills the parts of a player
 * dynamics list: a retry label, placeholder rows, dividers and gaps, and empty and loading states
 * that share DynamicsLayout.stateHeight. It also holds two sample renderings built from a fixed
 * live MatchSummary. The second object renders the tournament data screen once per tab, wrapping
 * TournamentDataTabContent in TournamentDataPreviewScaffold with the same preview-state factories
 * and no-op callbacks. No mutable state is shared; every lambda rebuilds its sample data each time
 * it composes.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerNewsUi
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataTab

/**
 * Shared composable lambdas used by the player profile dynamics screen and its previews.
 */
object `ComposableSingletons$PlayerProfileDynamicsKt` {
    /**
     * The RowScope receiver lets this serve as the content of a row-based slot such as a button.
     * The label comes from the core UI module's resources, not this feature's R.
     */
    internal val `lambda$_13833509`: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(com.brivirio.billiard.core.ui.R.string.common_retry))
    }

    /**
     * The index is ignored, so every placeholder row drawn through this lambda looks the same
     * whatever its position.
     */
    internal val `lambda$_1701542701`: @Composable LazyItemScope.(index: Int) -> Unit = {
        PlayerNewsSkeleton()
    }

    /**
     * A full-width 4dp bar in the theme's divider color, used to mark a break between list
     * sections.
     */
    internal val `lambda$_610819146`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 4.dp,
            color = BilliardTheme.colors.divider,
        )
    }

    /**
     * Fixed at DynamicsLayout.stateHeight, the same height as the loading item below, so swapping
     * empty for loading does not change the item's size.
     */
    internal val `lambda$148187794`: @Composable LazyItemScope.() -> Unit = {
        BilliardEmptyContent(
            message = stringResource(R.string.data_player_dynamics_empty),
            modifier = Modifier.height(DynamicsLayout.stateHeight),
        )
    }

    /**
     * Shares the empty item's height, so the list keeps its layout while data loads.
     */
    internal val `lambda$1890029489`: @Composable LazyItemScope.() -> Unit = {
        BilliardLoadingContent(modifier = Modifier.height(DynamicsLayout.stateHeight))
    }

    /**
     * Stands in for the live match card while its data is not yet available.
     */
    internal val `lambda$1980851987`: @Composable LazyItemScope.() -> Unit =
        {
            PlayerLiveMatchSkeleton()
        }

    /**
     * Unlike the divider above, this 4dp strip uses the background color, so it reads as blank
     * space rather than a line.
     */
    internal val `lambda$1731265819`: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(BilliardTheme.colors.background),
            )
        }

    /**
     * Renders the whole dynamics content with a live summary (isLive = true, 90.0 to 99.0) and a
     * PagedListUiState holding an empty list. The news area therefore shows its empty case. The
     * false and null are positional, so their meaning depends on PlayerDynamicsContent's parameter
     * order. Every callback is a no-op, including the two-argument onNewsClick, so taps do
     * nothing.
     */
    internal val `lambda$459185838`: @Composable () -> Unit =
        {
            val summary = MatchSummary(
                "matchId",
                title = "Match Title",
                startTime = "10:00",
                homePlayerName = "张三",
                awayPlayerName = "李四",
                homePlayerNameEn = "ZHANG SAN",
                awayPlayerNameEn = "LI SI",
                homeScore = 90.0,
                awayScore = 99.0,
                isLive = true,
            )
            val state = PagedListUiState<PlayerNewsUi>(emptyList())
            PlayerDynamicsContent(
                "playerId",
                summary,
                false,
                null,
                state,
                onLiveMatchClick = {},
                onLiveMatchRetry = {},
                onRefresh = {},
                onLoadMore = {},
                onRetry = {},
                onRetryNews = {},
                onRetryAppend = {},
                onPlayerClick = {},
                onNewsClick = { _, _ -> },
            )
        }

    /**
     * Renders the live match card alone with the same summary. All arguments are positional, so if
     * PlayerLiveMatchCard's parameters are reordered, the empty lambdas, "playerId" and Modifier
     * would quietly bind to different parameters.
     */
    internal val `lambda$1606730346`: @Composable () -> Unit =
        {
            val summary = MatchSummary(
                "matchId",
                title = "Match Title",
                startTime = "10:00",
                homePlayerName = "张三",
                awayPlayerName = "李四",
                homePlayerNameEn = "ZHANG SAN",
                awayPlayerNameEn = "LI SI",
                homeScore = 90.0,
                awayScore = 99.0,
                isLive = true,
            )
            PlayerLiveMatchCard(
                summary,
                {},
                {},
                "playerId",
                {},
                Modifier,
            )
        }
}

/**
 * Composable lambdas for the Compose IDE previews of the tournament data screen,
 * one per tab.
 */
@Suppress("ktlint:standard:backing-property-naming")
object ComposableSingletons {
    /**
     * Preview lambda for Schedule tab
     */
    internal val scheduleLambda: @Composable () -> Unit = {
        val sections = previewScheduleSections()
        TournamentDataPreviewScaffold(tab = TournamentDataTab.Schedule) {
            // The tab is passed to the scaffold and as selectedTab separately; both must change
            // together or the two will disagree. The sections are built once and used only for the
            // schedule list state.
            TournamentDataTabContent(
                selectedTab = TournamentDataTab.Schedule,
                uiState = previewTournamentDataUiState(),
                scheduleStageState = previewScheduleStageState(),
                scheduleListState = previewScheduleListState(sections),
                timelineState = previewTimelineState(),
                regulationState = previewRegulationState(),
                onEvent = {},
                onScheduleEvent = {},
                onOpenRegulationDrawer = {},
                onCloseRegulationDrawer = {},
                onPlayerClick = {},
            )
        }
    }

    /**
     * Preview lambda for Competition tab
     */
    internal val competitionLambda: @Composable () -> Unit = {
        val sections = previewScheduleSections()
        TournamentDataPreviewScaffold(tab = TournamentDataTab.Competition) {
            // Every tab's preview state is still built here, although only the Competition state
            // is on screen.
            TournamentDataTabContent(
                selectedTab = TournamentDataTab.Competition,
                uiState = previewTournamentDataUiState(),
                scheduleStageState = previewScheduleStageState(),
                scheduleListState = previewScheduleListState(sections),
                timelineState = previewTimelineState(),
                regulationState = previewRegulationState(),
                onEvent = {},
                onScheduleEvent = {},
                onOpenRegulationDrawer = {},
                onCloseRegulationDrawer = {},
                onPlayerClick = {},
            )
        }
    }

    /**
     * Preview lambda for PlayerRankings tab
     */
    internal val playerRankingsLambda: @Composable () -> Unit = {
        val sections = previewScheduleSections()
        TournamentDataPreviewScaffold(tab = TournamentDataTab.PlayerRankings) {
            // onPlayerClick is a no-op, so selecting a ranked player in this rendering opens
            // nothing.
            TournamentDataTabContent(
                selectedTab = TournamentDataTab.PlayerRankings,
                uiState = previewTournamentDataUiState(),
                scheduleStageState = previewScheduleStageState(),
                scheduleListState = previewScheduleListState(sections),
                timelineState = previewTimelineState(),
                regulationState = previewRegulationState(),
                onEvent = {},
                onScheduleEvent = {},
                onOpenRegulationDrawer = {},
                onCloseRegulationDrawer = {},
                onPlayerClick = {},
            )
        }
    }

    /**
     * Preview lambda for History tab
     */
    internal val historyLambda: @Composable () -> Unit = {
        val sections = previewScheduleSections()
        TournamentDataPreviewScaffold(tab = TournamentDataTab.History) {
            // Identical to the other three apart from the tab value, so changes to the shared
            // arguments must be repeated in all four lambdas.
            TournamentDataTabContent(
                selectedTab = TournamentDataTab.History,
                uiState = previewTournamentDataUiState(),
                scheduleStageState = previewScheduleStageState(),
                scheduleListState = previewScheduleListState(sections),
                timelineState = previewTimelineState(),
                regulationState = previewRegulationState(),
                onEvent = {},
                onScheduleEvent = {},
                onOpenRegulationDrawer = {},
                onCloseRegulationDrawer = {},
                onPlayerClick = {},
            )
        }
    }
}
