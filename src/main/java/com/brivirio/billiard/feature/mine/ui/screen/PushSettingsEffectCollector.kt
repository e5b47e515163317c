/*
 * Maps push-settings view-model effects to UI actions. Toasts show a string resource. Opening
 * notification settings runs the injected opener and feeds its result straight back to the view
 * model. Because the opener is a parameter, callers can pass openNotificationSettings or any
 * function with the same signature.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.ui.permission.NotificationSettingsOpenResult
import com.brivirio.billiard.feature.mine.ui.vm.PushSettingsUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.PushSettingsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.PushSettingsViewModel

internal fun handlePushSettingsEffect(
    context: Context,
    viewModel: PushSettingsViewModel,
    notificationSettingsOpener: (Context) -> NotificationSettingsOpenResult,
    effect: PushSettingsUiEffect,
) {
    when (effect) {
        is PushSettingsUiEffect.ShowToast -> {
            AppToast.makeText(
                context, context.getString(effect.messageResId), Toast.LENGTH_SHORT,
            ).show()
        }

        PushSettingsUiEffect.OpenNotificationSettings -> {
            // The result is sent back whatever its value.
            viewModel.onEvent(
                PushSettingsUiEvent.NotificationSettingsLaunchHandled(
                    notificationSettingsOpener(context),
                ),
            )
        }
    }
}
