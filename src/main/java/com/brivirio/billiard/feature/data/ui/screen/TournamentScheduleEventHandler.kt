/*
 * Adapts TournamentScheduleViewModel to a function type, so a screen can hand it around as a
 * callback. Each event is forwarded unchanged to onEvent.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleViewModel

internal class TournamentScheduleEventHandler(
    private val viewModel: TournamentScheduleViewModel,
) : (TournamentScheduleUiEvent) -> Unit {
    override fun invoke(event: TournamentScheduleUiEvent) {
        viewModel.onEvent(event)
    }
}
