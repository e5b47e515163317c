/*
 * Wraps the schedule tab's stage state, list state, eleven callbacks and a text value in an object
 * callable as (Composer, Int) -> Unit, so it can be passed where composable content of that shape
 * is expected.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.runtime.Composer

import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleListState
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleStageState

class ScheduleTabKtExternalSyntheticLambda8(
    private val stageState: TournamentScheduleStageState,
    private val listState: TournamentScheduleListState,
    private val callback2: () -> Unit,
    private val callback3: () -> Unit,
    private val callback4: (TournamentScheduleStage) -> Unit,
    private val callback5: () -> Unit,
    private val callback6: () -> Unit,
    private val callback7: () -> Unit,
    private val callback8: (TournamentBracketTab) -> Unit,
    private val callback9: (String) -> Unit,
    private val callback10: (String) -> Unit,
    private val callback11: (TournamentScheduleMatchData) -> Unit,
    private val callback12: (TournamentScheduleMatchData) -> Unit,
    private val text: String
) : (Composer, Int) -> Unit {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        // Forwards every stored value unchanged, in constructor order, then appends the Composer
        // and Int received here; nothing is checked or transformed.
        scheduleTabContent(stageState, listState, callback2, callback3, callback4, callback5, callback6, callback7, callback8, callback9, callback10, callback11, callback12, text, p1, p2)
    }
}
