/*
 * The two user intents for the regulation screen: Enter loads once, while Retry forces a reload.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface TournamentRegulationUiEvent : UiEvent {
    data object Enter : TournamentRegulationUiEvent
    data object Retry : TournamentRegulationUiEvent
}
