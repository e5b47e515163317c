/*
 * Sealed set of screen events for the tournament list, as UiEvent values, covering entry, year
 * choice, clicks, exposure, refresh, paging and retries.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed class TournamentListUiEvent : UiEvent {
    data object Enter : TournamentListUiEvent()

    data class SelectYear(val year: Int) : TournamentListUiEvent()

    data class TournamentClicked(val args: TournamentDataArgs) : TournamentListUiEvent()

    /**
     * Pairs the exposed tournament's id with its exposure duration in whole seconds.
     */
    data class TournamentExposed(val tournamentId: String, val exposureDurationSec: Int) : TournamentListUiEvent()

    data object Refresh : TournamentListUiEvent()

    data object LoadMore : TournamentListUiEvent()

    /**
     * Separate retry events keep a failed first load apart from a failed next page.
     */
    data object RetryInitial : TournamentListUiEvent()

    data object RetryLoadMore : TournamentListUiEvent()
}
