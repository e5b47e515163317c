/*
 * Events the About Us screen can send: entering with the installed version, retrying, and opening
 * or dismissing the business-license and update dialogs.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface AboutUsUiEvent : UiEvent {
    data class Enter(
        val installedVersion: InstalledAppVersion,
    ) : AboutUsUiEvent
    data object Retry : AboutUsUiEvent
    data object OpenBusinessLicense : AboutUsUiEvent
    data object DismissBusinessLicense : AboutUsUiEvent
    data object OpenUpdate : AboutUsUiEvent
    data object DismissUpdate : AboutUsUiEvent
    /**
     * Confirming the update dialog is a separate event from dismissing it.
     */
    data object ConfirmUpdate : AboutUsUiEvent
}
