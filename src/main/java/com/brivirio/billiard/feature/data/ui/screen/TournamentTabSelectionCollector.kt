/*
 * Maps each emitted pager page index to its tab and tells the view model to switch to that tab.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.TournamentDataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTabUiModel
import kotlinx.coroutines.flow.FlowCollector

private class TournamentTabSelectionCollector(
    private val tabs: List<TournamentTabUiModel>,
    private val viewModel: TournamentDataViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // An index outside the tab list is ignored, so pages without a matching tab send no event.
        val tab = tabs.getOrNull(value)?.tab ?: return
        viewModel.onEvent(TournamentDataUiEvent.SwitchTab(tab))
    }
}
