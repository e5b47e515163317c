/*
 * Declares the closed set of inputs that the auth screen reports as UiEvent values: data classes
 * carry a field's new value or a callback's payload, while data objects are payload-free signals
 * for clicks, dialog actions and login outcomes.
 */
package com.brivirio.billiard.feature.auth.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

/**
 * Because the interface is sealed, a `when` over AuthUiEvent can be exhaustive, so any new case
 * must be handled wherever such a `when` exists.
 */
sealed interface AuthUiEvent : UiEvent {
    data class PhoneChanged(val value: String) : AuthUiEvent
    data class SmsCodeChanged(val value: String) : AuthUiEvent
    data class InviteCodeChanged(val value: String) : AuthUiEvent
    data class AgreementAcceptedChanged(val accepted: Boolean) : AuthUiEvent

    data object GetSmsCodeClicked : AuthUiEvent
    data object SmsLoginClicked : AuthUiEvent
    data object WechatLoginClicked : AuthUiEvent
    data object WechatCompleteEnterClicked : AuthUiEvent
    data object WechatNotInstalled : AuthUiEvent
    data object WechatLaunchFailed : AuthUiEvent
    data object WechatLoginCancelled : AuthUiEvent
    data object WechatLoginReturnedWithoutCallback : AuthUiEvent
    data object WechatLoginFailed : AuthUiEvent
    /**
     * nickname and avatarUrl default to null, so the code alone is enough to build this event.
     */
    data class WechatLoginCodeReceived(
        val code: String,
        val nickname: String? = null,
        val avatarUrl: String? = null,
    ) : AuthUiEvent
    data object OneTapLoginUnsupported : AuthUiEvent
    /**
     * Carries the agreement checkbox state as it was when the one-tap phone button was clicked.
     */
    data class OneTapPhoneLoginClicked(val agreementChecked: Boolean) : AuthUiEvent
    data object OneTapWechatLoginClicked : AuthUiEvent
    data object AutoOneTapLoginRequested : AuthUiEvent
    data object BackClicked : AuthUiEvent
    data object AgreementRequiredDialogDismissed : AuthUiEvent
    data object AgreementRequiredDialogConfirmed : AuthUiEvent
    data object OneTapAuthPageVisible : AuthUiEvent
    /**
     * Both loginToken and operator are required non-null strings.
     */
    data class OneTapLoginTokenReceived(
        val loginToken: String,
        val operator: String,
    ) : AuthUiEvent
    data object OneTapLoginCancelled : AuthUiEvent
    data object OneTapLoginFailed : AuthUiEvent
}
