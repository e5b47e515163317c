/*
 * Inputs the screen sends to its logic, from entering and going back to refresh, retry, loading
 * more, switching tabs and choosing a player by id.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface TournamentDataUiEvent : UiEvent {
    data object Enter : TournamentDataUiEvent
    data object BackClicked : TournamentDataUiEvent
    data object Refresh : TournamentDataUiEvent
    data object RetryInitial : TournamentDataUiEvent
    data object LoadMore : TournamentDataUiEvent
    data object RetryLoadMore : TournamentDataUiEvent
    data class SwitchTab(val tab: TournamentDataTab) : TournamentDataUiEvent
    data class PlayerClicked(val playerId: String) : TournamentDataUiEvent
}
