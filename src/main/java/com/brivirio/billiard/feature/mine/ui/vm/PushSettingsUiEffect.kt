/*
 * Defines one-off push-settings UI effects: a string-resource toast or opening notification
 * settings.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface PushSettingsUiEffect : UiEffect {
    data class ShowToast(@StringRes val messageResId: Int) : PushSettingsUiEffect

    object OpenNotificationSettings : PushSettingsUiEffect
}
