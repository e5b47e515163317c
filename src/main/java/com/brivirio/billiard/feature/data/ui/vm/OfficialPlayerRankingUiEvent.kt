/*
 * User events for the official player ranking screen: entering it, retrying a load, pressing back,
 * and tapping a player by id.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface OfficialPlayerRankingUiEvent : UiEvent {
    data object Enter : OfficialPlayerRankingUiEvent
    data object RetryClicked : OfficialPlayerRankingUiEvent
    data object BackClicked : OfficialPlayerRankingUiEvent
    data class PlayerClicked(val playerId: String) : OfficialPlayerRankingUiEvent
}
