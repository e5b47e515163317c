/*
 * Lists every action the account-management screen can raise as a closed UiEvent set; each is a
 * singleton object except UpdateDeviceCount.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface AccountManagementUiEvent : UiEvent {
    data object Load : AccountManagementUiEvent
    data object Retry : AccountManagementUiEvent
    /**
     * Carries a raw count; nothing here checks its range.
     */
    data class UpdateDeviceCount(val count: Int) : AccountManagementUiEvent
    data object OpenChangePhone : AccountManagementUiEvent
    data object OpenWechatBind : AccountManagementUiEvent
    data object OpenAppleBind : AccountManagementUiEvent
    data object OpenLoginDevices : AccountManagementUiEvent
    data object OpenAccountDeletion : AccountManagementUiEvent
}
