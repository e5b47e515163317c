/*
 * Lists the actions the settings screen reports to its view model: loading settings, showing or
 * hiding the font-size, clear-cache and logout dialogs, confirming those actions, picking a font
 * size, and opening sub-screens or rating.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.domain.model.AppFontSize
import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface SettingsUiEvent : UiEvent {

    data object LoadSettings : SettingsUiEvent

    data object OpenFontSizeDialog : SettingsUiEvent

    data object CloseFontSizeDialog : SettingsUiEvent

    /**
     * Carries the AppFontSize the user picked.
     */
    data class ChangeFontSize(
        val fontSize: AppFontSize,
    ) : SettingsUiEvent

    data object OpenAccountManagement : SettingsUiEvent

    data object OpenMatchSettings : SettingsUiEvent

    data object OpenPushSettings : SettingsUiEvent

    data object RateUs : SettingsUiEvent

    data object OpenClearCacheDialog : SettingsUiEvent

    data object CloseClearCacheDialog : SettingsUiEvent

    data object ConfirmClearCache : SettingsUiEvent

    data object OpenLogoutDialog : SettingsUiEvent

    data object CloseLogoutDialog : SettingsUiEvent

    data object ConfirmLogout : SettingsUiEvent
}
