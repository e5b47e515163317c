package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.runtime.Composable
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataTab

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
            // The selected tab repeats the scaffold's tab, so both must change together. Every
            // state is built fresh from preview fixtures, even ones this tab may not read. All
            // handlers are empty lambdas, so clicks, schedule events and opening or closing the
            // drawer do nothing in the preview.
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
            // As in the Schedule preview, selectedTab must equal the scaffold's tab, and the
            // schedule list state is built from the sections created above the scaffold.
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
            // This uses the same wiring as the other previews; only the two tab arguments differ,
            // and both are PlayerRankings.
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
            // Both tab arguments are History here, and the empty handlers keep every interaction
            // inert.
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
