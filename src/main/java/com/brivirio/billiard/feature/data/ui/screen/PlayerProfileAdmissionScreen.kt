/*
 * Renders no UI of its own: it drives the player profile admission flow by sending entry and
 * back-press events to the view model and mapping each emitted effect to one of the caller's
 * callbacks. The view model decides the outcome, and this composable only routes it. The back
 * press is passed on as Dismiss instead of navigating here directly.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileAdmissionUiEffect
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileAdmissionUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileAdmissionViewModel

@Composable
fun PlayerProfileAdmissionScreen(
    playerId: String,
    viewModel: PlayerProfileAdmissionViewModel,
    onOpenProfile: (String, Long) -> Unit,
    onUnavailable: () -> Unit,
    onError: (AppError) -> Unit,
    onTimeout: () -> Unit,
    onClose: () -> Unit,
) {
    // Keyed on playerId, so Enter is sent once on entering composition and again only when the id
    // changes, not on recomposition.
    LaunchedEffect(playerId) {
        viewModel.onEvent(PlayerProfileAdmissionUiEvent.Enter(playerId))
    }
    // Keyed on viewModel, so collection restarts only if a different instance is passed in, and it
    // stops when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is PlayerProfileAdmissionUiEffect.OpenProfile -> onOpenProfile(
                    effect.playerId,
                    effect.admissionToken,
                )
                PlayerProfileAdmissionUiEffect.Unavailable -> onUnavailable()
                is PlayerProfileAdmissionUiEffect.Error -> onError(effect.error)
                PlayerProfileAdmissionUiEffect.Timeout -> onTimeout()
                PlayerProfileAdmissionUiEffect.Close -> onClose()
            }
        }
    }
    BackHandler {
        viewModel.onEvent(PlayerProfileAdmissionUiEvent.Dismiss)
    }
}
