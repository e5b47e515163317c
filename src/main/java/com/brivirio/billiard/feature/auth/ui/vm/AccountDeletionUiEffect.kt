/*
 * Lists the one-off effects of account deletion: a toast, two navigations and opening the
 * agreement.
 */
package com.brivirio.billiard.feature.auth.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface AccountDeletionUiEffect : UiEffect {
    /**
     * messageOverride defaults to null, so callers may pass only the resource id.
     */
    data class ShowToast(val messageResId: Int, val messageOverride: String? = null) : AccountDeletionUiEffect

    data object NavigateToAccountManagement : AccountDeletionUiEffect

    data object NavigateToMineAfterLogout : AccountDeletionUiEffect

    data object OpenAgreement : AccountDeletionUiEffect
}
