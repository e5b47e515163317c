package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.PushSettings
import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * 推送设置 UI 状态
 */
data class PushSettingsUiState(
    val pushSettings: PushSettings = PushSettings(),
    val systemNotificationsEnabled: Boolean? = null,
    val pendingNotificationAction: PendingNotificationAction? = null,
    val showDisableNotificationsDialog: Boolean = false,
    val showTimeDialog: Boolean = false,
    val availableTimes: List<String> = listOf(
        "23:00-07:00",
        "00:00-06:00", 
        "22:00-08:00"
    ),
    val isLoading: Boolean = true,
    val isRestoringDefaults: Boolean = false,
    val loadError: AppError? = null
) : UiState
