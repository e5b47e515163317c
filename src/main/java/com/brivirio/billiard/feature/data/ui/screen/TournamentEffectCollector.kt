/*
 * Collects tournament schedule effects and turns each into a one-off UI action. These are
 * navigation through the match or player callbacks, raising the shared subscribe-hint dialog flag,
 * a short toast, or a vibration.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.ui.util.VibrationUtils
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleUiEffect

import kotlinx.coroutines.flow.FlowCollector

internal class TournamentEffectCollector(
    private val onMatchClick: (String, Boolean, Boolean) -> Unit,
    private val onPlayerClick: (String) -> Unit,
    private val context: Context,
    private val showSubscribeHintDialog: MutableState<Boolean>,
) : FlowCollector<TournamentScheduleUiEffect> {
    override suspend fun emit(effect: TournamentScheduleUiEffect) {
        // This collector only ever sets the dialog flag to true. Clearing it is left to whoever
        // shows the dialog.
        when (effect) {
            is TournamentScheduleUiEffect.OpenMatchDetail ->
                onMatchClick(effect.matchId, effect.autoPlayReplay, effect.autoPlayLive)
            is TournamentScheduleUiEffect.OpenPlayerProfile ->
                onPlayerClick(effect.playerId)
            is TournamentScheduleUiEffect.ShowSubscribeHintDialog ->
                showSubscribeHintDialog.value = true
            is TournamentScheduleUiEffect.ShowToast -> {
                // messageOverride wins when present. Only when it is null is messageResId resolved
                // through the context.
                AppToast.makeText(context, effect.messageOverride ?: context.getString(effect.messageResId), Toast.LENGTH_SHORT).show()
            }
            // A singleton effect, so it is matched by equality rather than an is check.
            TournamentScheduleUiEffect.VibrateReservationSuccess ->
                VibrationUtils.vibrateReservationToggleSuccess(context)
        }
    }
}
