/*
 * Events the login devices screen sends, including a two-step logout: request, then confirm or
 * dismiss.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface LoginDevicesUiEvent : UiEvent {
    data object Load : LoginDevicesUiEvent

    data object Retry : LoginDevicesUiEvent

    data object Back : LoginDevicesUiEvent

    /**
     * Only this logout event carries a session id.
     */
    data class RequestLogout(val sessionId: String) : LoginDevicesUiEvent

    data object DismissLogoutDialog : LoginDevicesUiEvent

    data object ConfirmLogout : LoginDevicesUiEvent
}
