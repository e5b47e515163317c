/*
 * Collects one-shot comment-screen effects from a flow and turns each into a UI action: a short
 * toast from text or a string resource, back navigation, or closing the input after a post. The
 * caller's focus manager, keyboard controller and input-mode state are held only to be passed to
 * dismissInput.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiEffect

import kotlinx.coroutines.flow.FlowCollector

/**
 * UI 副作用收集回调：处理评论页的所有一次性事件（Toast / 返回导航 / 发表成功清理输入）。
 */
internal class NewsCommentEffectCollector(
    private val context: Context,
    private val onBack: () -> Unit,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val isInputMode: MutableState<Boolean>
) : FlowCollector<NewsCommentUiEffect> {

    override suspend fun emit(value: NewsCommentUiEffect) {
        when (value) {
            is NewsCommentUiEffect.ShowToast -> {
                AppToast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            }
            is NewsCommentUiEffect.ShowToastRes -> {
                // The resource ID is resolved through the given context before the toast is shown.
                val msg = context.getString(value.messageRes)
                AppToast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
            is NewsCommentUiEffect.Back -> onBack()
            is NewsCommentUiEffect.PostSuccess -> {
                // Input is closed only when the effect asks for it; otherwise focus, keyboard and
                // input mode are left unchanged.
                if (value.dismissInput) {
                    dismissInput(focusManager, keyboardController, isInputMode)
                }
            }
        }
    }
}
