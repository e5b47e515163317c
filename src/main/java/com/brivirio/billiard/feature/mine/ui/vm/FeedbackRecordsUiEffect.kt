/*
 * One-off effects of the feedback records list: a toast given by a string resource.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface FeedbackRecordsUiEffect : UiEffect {
    data class ShowToast(@StringRes val resId: Int) : FeedbackRecordsUiEffect
}
