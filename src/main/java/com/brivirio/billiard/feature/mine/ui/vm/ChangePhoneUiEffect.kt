/*
 * Defines one-shot effects for a phone-change screen: navigating back, or showing a raw message or
 * a string-resource toast.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface ChangePhoneUiEffect : UiEffect {
    data object NavigateBack : ChangePhoneUiEffect
    data class ShowMessage(val message: String) : ChangePhoneUiEffect
    data class ShowToast(@StringRes val messageResId: Int) : ChangePhoneUiEffect
}
