/*
 * Declares the one-off effects the tournament schedule screen emits as UiEffect values, covering
 * toasts, opening a match or player, a reservation vibration and a subscribe hint dialog.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface TournamentScheduleUiEffect : UiEffect {
    data class ShowToast(
        @StringRes val messageResId: Int,
        val messageOverride: String? = null
    ) : TournamentScheduleUiEffect

    /**
     * Both autoplay flags default to false, so opening a match needs only its matchId.
     */
    data class OpenMatchDetail(
        val matchId: String,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = false
    ) : TournamentScheduleUiEffect

    data class OpenPlayerProfile(val playerId: String) : TournamentScheduleUiEffect

    data object VibrateReservationSuccess : TournamentScheduleUiEffect

    data object ShowSubscribeHintDialog : TournamentScheduleUiEffect
}
