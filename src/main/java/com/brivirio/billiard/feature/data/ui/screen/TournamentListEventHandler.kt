/*
 * Lets TournamentListViewModel be passed where a (TournamentListUiEvent) -> Unit is expected; each
 * call forwards the event unchanged to onEvent, with no filtering or buffering.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.TournamentListUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentListViewModel

/**
 * TournamentListViewModel 事件入口适配器。
 */
internal class TournamentListEventHandler(
    private val viewModel: TournamentListViewModel,
) : (TournamentListUiEvent) -> Unit {
    override fun invoke(event: TournamentListUiEvent) {
        viewModel.onEvent(event)
    }
}
