/*
 * One-shot instructions from the login ViewModel to the screen: show server text or a string
 * resource, open the device-limit dialog, launch one-tap or WeChat authorization, or leave through
 * LoginSuccess or Finish.
 */
package com.brivirio.billiard.feature.auth.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface AuthUiEffect : UiEffect {
    data class ShowMessage(val message: String) : AuthUiEffect
    data class ShowToast(@StringRes val messageResId: Int) : AuthUiEffect
    data object LoginSuccess : AuthUiEffect
    data object ShowDeviceLimitDialog : AuthUiEffect
    data object StartOneTapLogin : AuthUiEffect
    data object StartWechatLogin : AuthUiEffect
    data object Finish : AuthUiEffect
}
