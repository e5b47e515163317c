/*
 * One-off effects of the feedback form: go to records, a submit-success signal, and toasts given
 * by a resource or by literal text.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface FeedbackUiEffect : UiEffect {
    data object NavigateToRecords : FeedbackUiEffect
    data class ShowToast(@StringRes val resId: Int) : FeedbackUiEffect
    data object SubmitSuccess : FeedbackUiEffect
    /**
     * Carries text that is shown as-is, such as a server message, where ShowToast carries a string
     * resource id.
     */
    data class ShowToastMessage(val message: String) : FeedbackUiEffect
}
