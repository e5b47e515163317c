/*
 * Collects selected tab indices and sends SwitchTab for the matching tab to the view model.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.TournamentDataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTabUiModel

import kotlinx.coroutines.flow.FlowCollector

internal class TournamentTabSelectCollector(
    private val tabs: List<TournamentTabUiModel>,
    private val viewModel: TournamentDataViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // An out-of-range index is dropped silently. For example, index 3 with three tabs sends
        // nothing.
        val tab = tabs.getOrNull(value)?.tab ?: return
        viewModel.onEvent(TournamentDataUiEvent.SwitchTab(tab))
    }
}
