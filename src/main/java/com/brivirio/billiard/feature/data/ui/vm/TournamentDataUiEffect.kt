/*
 * One-off screen actions: go back, show a toast from a string resource id, or open a player by id.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface TournamentDataUiEffect : UiEffect {
    data object NavigateBack : TournamentDataUiEffect
    data class ShowToast(val messageResId: Int) : TournamentDataUiEffect
    data class OpenPlayer(val playerId: String) : TournamentDataUiEffect
}
