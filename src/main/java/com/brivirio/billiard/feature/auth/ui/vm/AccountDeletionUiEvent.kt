/*
 * Lists the actions the account deletion screen can send as one sealed type, so a when over it can
 * cover every case without an else branch. Only AgreementCheckedChange and SmsCodeChanged carry
 * data; the rest are singletons.
 */
package com.brivirio.billiard.feature.auth.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface AccountDeletionUiEvent : UiEvent {
    data object Load : AccountDeletionUiEvent
    data object Retry : AccountDeletionUiEvent
    data object OpenAgreement : AccountDeletionUiEvent
    data class AgreementCheckedChange(val checked: Boolean) : AccountDeletionUiEvent
    data object NextClicked : AccountDeletionUiEvent
    data object GetSmsCodeClicked : AccountDeletionUiEvent
    /**
     * Carries the code text as given, with no length or digit check at this point.
     */
    data class SmsCodeChanged(val code: String) : AccountDeletionUiEvent
    data object SubmitClicked : AccountDeletionUiEvent
    data object DismissSubmitDialog : AccountDeletionUiEvent
    data object ConfirmSubmit : AccountDeletionUiEvent
    data object ConfirmCancelApplication : AccountDeletionUiEvent
    data object CloseCancelDialog : AccountDeletionUiEvent
    data object OpenCancelDialog : AccountDeletionUiEvent
    data object LogoutClicked : AccountDeletionUiEvent
}
