/*
 * Four composable preview lambdas, one each for the Schedule, Competition, PlayerRankings and
 * History tabs. Each one first builds preview schedule sections, because the schedule list state
 * is made from them. It then wraps TournamentDataTabContent in TournamentDataPreviewScaffold. The
 * lambdas differ only in which tab value they pass; the states and callbacks are identical.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.runtime.Composable
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataTab

// Preview content for each tournament data tab, rendered with preview states and no-op callbacks.
object `ComposableSingletons$TournamentDataScreenKt` {

    /**
     * Schedule tab preview. The same tab value goes to both the scaffold and the content call, so
     * a tab changed in one place must be changed in the other.
     */
    internal val `lambda$-592273583`: @Composable () -> Unit = {
        val sections = previewScheduleSections()
        TournamentDataPreviewScaffold(TournamentDataTab.Schedule) {
            // Arguments are positional, so their order must match TournamentDataTabContent's
            // parameter list. The five trailing empty lambdas fill its callback slots, so any
            // interaction in the preview does nothing.
            TournamentDataTabContent(
                TournamentDataTab.Schedule,
                previewTournamentDataUiState(),
                previewScheduleStageState(),
                previewScheduleListState(sections),
                previewTimelineState(),
                previewRegulationState(),
                {},
                {},
                {},
                {},
                {},
            )
        }
    }

    /**
     * Competition tab preview, built the same way as the Schedule one.
     */
    internal val `lambda$629397937`: @Composable () -> Unit = {
        val sections = previewScheduleSections()
        TournamentDataPreviewScaffold(TournamentDataTab.Competition) {
            TournamentDataTabContent(
                TournamentDataTab.Competition,
                previewTournamentDataUiState(),
                previewScheduleStageState(),
                previewScheduleListState(sections),
                previewTimelineState(),
                previewRegulationState(),
                {},
                {},
                {},
                {},
                {},
            )
        }
    }

    /**
     * PlayerRankings tab preview, built the same way as the Schedule one.
     */
    internal val `lambda$78939320`: @Composable () -> Unit = {
        val sections = previewScheduleSections()
        TournamentDataPreviewScaffold(TournamentDataTab.PlayerRankings) {
            TournamentDataTabContent(
                TournamentDataTab.PlayerRankings,
                previewTournamentDataUiState(),
                previewScheduleStageState(),
                previewScheduleListState(sections),
                previewTimelineState(),
                previewRegulationState(),
                {},
                {},
                {},
                {},
                {},
            )
        }
    }

    /**
     * History tab preview, built the same way as the Schedule one.
     */
    internal val `lambda$1362577542`: @Composable () -> Unit = {
        val sections = previewScheduleSections()
        TournamentDataPreviewScaffold(TournamentDataTab.History) {
            TournamentDataTabContent(
                TournamentDataTab.History,
                previewTournamentDataUiState(),
                previewScheduleStageState(),
                previewScheduleListState(sections),
                previewTimelineState(),
                previewRegulationState(),
                {},
                {},
                {},
                {},
                {},
            )
        }
    }
}
