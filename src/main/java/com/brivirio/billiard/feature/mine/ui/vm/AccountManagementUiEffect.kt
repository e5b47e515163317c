/*
 * One-shot effects for the account management screen: a toast given by a string resource id, or
 * navigation to one of three account screens.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface AccountManagementUiEffect : UiEffect {
    data class ShowToast(val messageResId: Int) : AccountManagementUiEffect

    data object NavigateLoginDevices : AccountManagementUiEffect

    data object NavigateChangePhone : AccountManagementUiEffect

    data object NavigateAccountDeletion : AccountManagementUiEffect
}
