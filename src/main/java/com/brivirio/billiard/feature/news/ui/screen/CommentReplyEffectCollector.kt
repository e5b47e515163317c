/*
 * Maps one-shot reply-screen effects to UI actions: short toasts from plain text or a string
 * resource, leaving input mode after a post when asked, and going back. As a FlowCollector it can
 * receive an effect flow directly; the screen passes in the context, the back callback and the
 * shared isInputMode state that dismissInput is given.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyUiEffect
import com.brivirio.billiard.feature.news.ui.vm.CommentReplyViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class CommentReplyEffectCollector(
    private val context: Context,
    private val onBack: () -> Unit,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: CommentReplyViewModel,
    private val isInputMode: MutableState<Boolean>,
) : FlowCollector<CommentReplyUiEffect> {
    override suspend fun emit(effect: CommentReplyUiEffect) {
        when (effect) {
            is CommentReplyUiEffect.ShowToast ->
                AppToast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            is CommentReplyUiEffect.ShowToastRes ->
                AppToast.makeText(context, context.getString(effect.messageRes), Toast.LENGTH_SHORT).show()
            is CommentReplyUiEffect.PostSuccess -> if (effect.dismissInput) {
                // Runs only when the effect's dismissInput flag is set; otherwise a successful
                // post leaves focus, keyboard and input mode as they are.
                dismissInput(focusManager, keyboardController, viewModel, isInputMode)
            }
            CommentReplyUiEffect.Back -> onBack()
        }
    }
}
