/*
 * One-shot UiEffects for the help center. DialPhone carries a phone string, ShowMessage a literal
 * text, and ShowToast a string resource id.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface HelpCenterUiEffect : UiEffect {
    data class DialPhone(val phone: String) : HelpCenterUiEffect
    data class ShowMessage(val message: String) : HelpCenterUiEffect
    data class ShowToast(@StringRes val messageResId: Int) : HelpCenterUiEffect
}
