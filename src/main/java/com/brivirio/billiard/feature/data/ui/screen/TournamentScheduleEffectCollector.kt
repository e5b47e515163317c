/*
 * Turns one-off tournament schedule effects into screen actions. Matches and players are opened
 * through the callbacks, and the subscribe hint dialog is raised by setting shared Compose state.
 * It also vibrates when a reservation succeeds and shows short toasts.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.ui.util.VibrationUtils
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleUiEffect
import kotlinx.coroutines.flow.FlowCollector

private class TournamentScheduleEffectCollector(
    private val onMatchClick: (String, Boolean, Boolean) -> Unit,
    private val onPlayerClick: (String) -> Unit,
    private val context: Context,
    private val showSubscribeHintDialog: MutableState<Boolean>,
) : FlowCollector<TournamentScheduleUiEffect> {
    override suspend fun emit(value: TournamentScheduleUiEffect) {
        when (value) {
            is TournamentScheduleUiEffect.OpenMatchDetail -> {
                // Passes the match id and the two auto-play flags in the order replay, then live,
                // which is the order the callback's parameters take.
                onMatchClick(value.matchId, value.autoPlayReplay, value.autoPlayLive)
            }

            is TournamentScheduleUiEffect.OpenPlayerProfile -> {
                onPlayerClick(value.playerId)
            }

            is TournamentScheduleUiEffect.ShowSubscribeHintDialog -> {
                // Sets the shared state to true; this collector never sets it back to false.
                showSubscribeHintDialog.value = true
            }

            TournamentScheduleUiEffect.VibrateReservationSuccess -> {
                VibrationUtils.vibrateReservationToggleSuccess(context)
            }

            is TournamentScheduleUiEffect.ShowToast -> {
                // A non-null override is shown as it is; otherwise the resource id is resolved
                // through the context.
                val message = value.messageOverride ?: context.getString(value.messageResId)
                AppToast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
