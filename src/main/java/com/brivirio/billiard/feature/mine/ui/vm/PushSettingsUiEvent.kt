/*
 * Defines the closed set of actions that the push settings screen sends as UiEvent values, each
 * carrying only the flag, time string or launch result it needs. Because the interface is sealed,
 * a `when` over these events can be exhaustive, so adding a case forces every exhaustive handler
 * to cover it.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent
import com.brivirio.billiard.core.ui.permission.NotificationSettingsOpenResult

/**
 * 推送设置事件。
 */
sealed interface PushSettingsUiEvent : UiEvent {
    /**
     * Carries the system-level notification state when settings are loaded, kept apart from the
     * per-type toggles below.
     */
    data class LoadPushSettings(
        val systemNotificationsEnabled: Boolean
    ) : PushSettingsUiEvent
    data class UpdateReplyEnabled(
        val enabled: Boolean
    ) : PushSettingsUiEvent
    data class UpdateBookingEnabled(
        val enabled: Boolean
    ) : PushSettingsUiEvent
    data class UpdateSoundEnabled(
        val enabled: Boolean
    ) : PushSettingsUiEvent
    data class UpdateInAppPushEnabled(
        val enabled: Boolean
    ) : PushSettingsUiEvent
    data class AppNotificationToggleRequested(
        val enabled: Boolean
    ) : PushSettingsUiEvent
    object ConfirmDisableNotifications : PushSettingsUiEvent
    object DismissDisableNotifications : PushSettingsUiEvent
    data class UpdateNightModeEnabled(
        val enabled: Boolean
    ) : PushSettingsUiEvent
    data class UpdateDoNotDisturbTime(
        val time: String
    ) : PushSettingsUiEvent
    object OpenTimeDialog : PushSettingsUiEvent
    object CloseTimeDialog : PushSettingsUiEvent
    object RestoreDefaults : PushSettingsUiEvent
    data class SystemNotificationStatusChanged(
        val enabled: Boolean
    ) : PushSettingsUiEvent
    data class NotificationSettingsLaunchHandled(
        val result: NotificationSettingsOpenResult
    ) : PushSettingsUiEvent
}
