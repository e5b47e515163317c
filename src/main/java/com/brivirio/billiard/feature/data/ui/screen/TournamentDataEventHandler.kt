/*
 * Adapts TournamentDataViewModel to a plain function type, so UI code can pass it as an event
 * callback that forwards each event unchanged to onEvent.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.TournamentDataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataViewModel

internal class TournamentDataEventHandler(
    private val viewModel: TournamentDataViewModel,
) : (TournamentDataUiEvent) -> Unit {
    override fun invoke(event: TournamentDataUiEvent) {
        viewModel.onEvent(event)
    }
}
