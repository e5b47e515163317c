/*
 * Turns each one-shot effect from the match detail view model into a UI action: a navigation
 * callback, a message, a dialog flag, a vibration or dismissing input. As a FlowCollector it is
 * handed to a flow's collect, so emit runs once per effect, in order, on the collecting coroutine.
 * The collector itself writes only the child-navigation and subscribe-hint flags. The focus
 * manager, keyboard controller and input-mode state are only passed on to dismissInput, and all
 * other actions go through the callbacks it was given.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.brivirio.billiard.core.ui.util.VibrationUtils
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiEffect
import com.brivirio.billiard.feature.match.ui.vm.MatchPlayerNavTarget
import kotlinx.coroutines.flow.FlowCollector

internal class MatchDetailEffectCollector(
    private val onBack: () -> Unit,
    private val onOpenPlayer: (MatchPlayerNavTarget) -> Unit,
    private val onOpenMatch: (String, Boolean, Boolean) -> Unit,
    private val onOpenLiveUrl: (String) -> Unit,
    private val onShowMessage: (String) -> Unit,
    private val context: Context,
    private val navigatingToChildMatch: MutableState<Boolean>,
    private val showSubscribeHintState: MutableState<Boolean>,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val isInputModeState: MutableState<Boolean>
) : FlowCollector<MatchDetailUiEffect> {
    override suspend fun emit(value: MatchDetailUiEffect) {
        when (value) {
            MatchDetailUiEffect.NavigateBack -> onBack()
            is MatchDetailUiEffect.OpenPlayer -> onOpenPlayer(value.target)
            is MatchDetailUiEffect.OpenLiveUrl -> onOpenLiveUrl(value.url)
            // Marked first, so leaving for the other match starts no background audio.
            is MatchDetailUiEffect.OpenMatch -> {
                navigatingToChildMatch.value = true
                onOpenMatch(value.matchId, value.autoPlayReplay, value.autoPlayLive)
            }
            is MatchDetailUiEffect.ShowToast -> onShowMessage(value.messageOverride ?: value.code.toMessage(context))
            is MatchDetailUiEffect.CloseWithToast -> {
                // The text is resolved and shown before onBack runs, so the message is raised
                // first and the screen closes after it.
                val message = context.getString(value.messageResId)
                onShowMessage(message)
                onBack()
            }
            // Only sets the flag to true; this collector never clears it.
            MatchDetailUiEffect.ShowSubscribeHintDialog -> showSubscribeHintState.value = true
            MatchDetailUiEffect.VibrateReservationSuccess -> VibrationUtils.vibrateReservationToggleSuccess(context)
            MatchDetailUiEffect.DismissSoftKeyboard -> dismissInput(
                focusManager = focusManager,
                keyboardController = keyboardController,
                isInputModeState = isInputModeState
            )
        }
    }
}
