/*
 * Packages a call to dismissInput and its three captured dependencies as a plain () -> Unit, so it
 * can be passed wherever a no-argument callback is expected.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class MatchDetailDismissInputAction(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val isInputModeState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        dismissInput(
            focusManager = focusManager,
            keyboardController = keyboardController,
            isInputModeState = isInputModeState
        )
    }
}
