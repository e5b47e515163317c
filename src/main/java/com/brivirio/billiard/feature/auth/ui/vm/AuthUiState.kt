/*
 * Immutable snapshot of the login screen holding input fields, per-route loading flags, agreement
 * flags and the complete-profile sheet data; the ViewModel replaces it through copy, and the two
 * derived properties are recomputed on every read.
 */
package com.brivirio.billiard.feature.auth.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

data class AuthUiState(
    val phoneLoginOrigin: PhoneLoginOrigin = PhoneLoginOrigin.Fallback,
    val phoneNumber: String = "",
    val smsCode: String = "",
    val inviteCode: String = "",
    val smsCodeLoading: Boolean = false,
    val smsLoginLoading: Boolean = false,
    val smsCountdownSeconds: Int = 0,
    val oneTapLoginLoading: Boolean = false,
    val oneTapFlowActive: Boolean = false,
    val wechatLoginLoading: Boolean = false,
    val agreementAccepted: Boolean = false,
    val showAgreementRequiredDialog: Boolean = false,
    val showWechatCompleteProfile: Boolean = false,
    val completeProfileShowUserCard: Boolean = true,
    val wechatProfileNickname: String = "",
    val wechatProfileAvatarUrl: String = "",
    val wechatCompleteSubmitting: Boolean = false
) : UiState {
    /**
     * True only for exactly 11 digits starting with 1, since MOBILE_REGEX is anchored at both
     * ends.
     */
    val isPhoneValid: Boolean
        get() = MOBILE_REGEX.matches(phoneNumber)

    /**
     * For example, a valid phone with 12 seconds of cooldown left gives false until the countdown
     * reaches 0.
     */
    val isSmsCodeEnabled: Boolean
        get() = isPhoneValid && !smsCodeLoading && smsCountdownSeconds == 0
}
