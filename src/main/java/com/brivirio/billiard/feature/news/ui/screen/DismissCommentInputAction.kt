/*
 * Bundles the focus manager, the optional keyboard controller and the input-mode state into a
 * no-argument callback. Each call passes all three unchanged to dismissCommentInput, and a null
 * controller is passed through as is.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

private class DismissCommentInputAction(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val isInputMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dismissCommentInput(
            focusManager = focusManager,
            keyboardController = keyboardController,
            isInputMode = isInputMode,
        )
    }
}
