/*
 * Immutable screen state for the account deletion flow, with derived flags that gate each action:
 * moving past the notice, requesting an SMS code, submitting and confirming. The step, loading
 * flags and countdowns together decide which controls are enabled.
 */
package com.brivirio.billiard.feature.auth.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * State starts with loading true, so nothing can proceed until loading is cleared.
 */
data class AccountDeletionUiState(
    val step: AccountDeletionStep = AccountDeletionStep.Notice,
    val profile: UserProfile? = null,
    val agreementChecked: Boolean = false,
    val smsCode: String = "",
    val smsSending: Boolean = false,
    val smsCountdownSeconds: Int = 0,
    val loading: Boolean = true,
    val submitting: Boolean = false,
    val canceling: Boolean = false,
    val loggingOut: Boolean = false,
    val error: AppError? = null,
    val showSubmitDialog: Boolean = false,
    val submitCountdownSeconds: Int = 0,
    val showCancelDialog: Boolean = false,
    val submittedApplyTime: String = "",
    val submittedExecuteTime: String = "",
    val submittedCoolingDays: Int = 7
) : UiState {
    val hasBoundMobile: Boolean
        get() = profile?.mobile.orEmpty().isNotBlank()

    val maskedMobile: String
        get() = maskMobile(profile?.mobile.orEmpty())

    val canGoNext: Boolean
        get() = agreementChecked && !loading

    /**
     * A code can be requested only on the VerifyMobile step, with a bound mobile, nothing in
     * flight and the resend countdown at zero.
     */
    val canRequestSmsCode: Boolean
        get() = step == AccountDeletionStep.VerifyMobile &&
            hasBoundMobile &&
            !loading &&
            !submitting &&
            !smsSending &&
            smsCountdownSeconds == 0

    val canSubmitDeletion: Boolean
        get() {
            if (loading || submitting || smsSending) return false
            // With a bound mobile, submission needs the VerifyMobile step and a six-character
            // code; without one, it needs the ConfirmNoMobile step.
            return if (hasBoundMobile) {
                step == AccountDeletionStep.VerifyMobile &&
                    (!hasBoundMobile || smsCode.length == 6)
            } else {
                step == AccountDeletionStep.ConfirmNoMobile
            }
        }

    /**
     * The dialog's confirm stays disabled until its countdown reaches zero or below.
     */
    val canConfirmSubmit: Boolean
        get() = showSubmitDialog && submitCountdownSeconds <= 0 && canSubmitDeletion

    val submittedDateText: String
        get() = submittedApplyTime.toDateOnly().ifBlank { todayDate() }

    /**
     * A cooling period of zero or less shows as 7 days; 15 stays 15.
     */
    val remainingDays: Int
        get() = submittedCoolingDays.takeIf { it > 0 } ?: 7
}
