/*
 * A no-argument click handler that passes the captured tournament's openArgs to onTournamentClick
 * each time it is invoked.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.data.ui.vm.TournamentListItemUiModel

class SearchResultTournamentClick(
    private val onTournamentClick: (TournamentDataArgs) -> Unit,
    private val tournament: TournamentListItemUiModel
): Function0<Unit> {
    override fun invoke() {
        onTournamentClick(tournament.openArgs)
    }
}
