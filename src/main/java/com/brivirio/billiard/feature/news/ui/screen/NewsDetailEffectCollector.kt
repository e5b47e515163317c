/*
 * Collects news detail UI effects and turns each one into a screen action: a short toast, closing
 * the comment input, or going back. It holds the context, focus manager, keyboard controller, view
 * model and comment-mode state, so one collector can handle every effect kind it receives.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailUiEffect
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class NewsDetailEffectCollector(
    private val context: Context,
    private val onBack: () -> Unit,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: NewsDetailViewModel,
    private val isCommentMode: MutableState<Boolean>
) : FlowCollector<NewsDetailUiEffect> {
    override suspend fun emit(effect: NewsDetailUiEffect) {
        when (effect) {
            is NewsDetailUiEffect.ShowToast -> {
                AppToast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            }
            is NewsDetailUiEffect.ShowToastRes -> {
                // Resource effects carry a string id, which is resolved against the collector's
                // context before the toast is shown.
                val message = context.getString(effect.messageRes)
                AppToast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
            is NewsDetailUiEffect.CommentSuccess -> {
                // A successful comment leaves the input open unless the effect asks for it to be
                // dismissed.
                if (effect.dismissInput) {
                    dismissCommentInput(focusManager, keyboardController, viewModel, isCommentMode)
                }
            }
            NewsDetailUiEffect.Back -> onBack()
        }
    }
}
