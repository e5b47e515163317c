/*
 * Shared helpers for the account-deletion flow. They turn an AppError into a toast effect for
 * either the deletion submit or the SMS send. They also infer a pending deletion application from
 * a UserProfile, fill in missing application fields and mask a mobile number for display.
 */
package com.brivirio.billiard.feature.auth.ui.vm

import com.brivirio.billiard.core.common.AppError
import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.AuthRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownScene
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.brivirio.billiard.core.common.toUserFacingErrorMessage
import com.brivirio.billiard.core.data.repository.AccountDeletionApply
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.feature.auth.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val ACCOUNT_DELETION_SMS_CODE_LENGTH = 6

/**
 * Auth and Network errors get fixed messages, and every other error gets the generic submit-failed
 * text. A server message is carried in messageText only for Biz errors, and only when it is
 * non-blank and not the literal "Unknown Error". Otherwise messageText is null.
 */
internal fun AppError.toDeletionSubmitToastEffect(): AccountDeletionUiEffect.ShowToast =
    AccountDeletionUiEffect.ShowToast(
        messageResId = when (this) {
            AppError.Auth -> R.string.auth_session_expired
            AppError.Network -> R.string.auth_network_error
            else -> R.string.mine_account_deletion_submit_failed
        },
        messageOverride = (this as? AppError.Biz)?.message?.toUserFacingErrorMessage()
            ?.takeIf { !it.isNullOrBlank() && it != "Unknown Error" },
    )

/**
 * Uses the same mapping as the submit toast, except that the fallback resource is the SMS send
 * failure message.
 */
internal fun AppError.toSmsToastEffect(): AccountDeletionUiEffect.ShowToast =
    AccountDeletionUiEffect.ShowToast(
        messageResId = when (this) {
            AppError.Auth -> R.string.auth_session_expired
            AppError.Network -> R.string.auth_network_error
            else -> R.string.auth_sms_code_send_failed
        },
        messageOverride = (this as? AppError.Biz)?.message?.toUserFacingErrorMessage()
            ?.takeIf { !it.isNullOrBlank() && it != "Unknown Error" },
    )

/**
 * Any one of these four profile signals counts as an existing application. The cooling period is
 * always reported as 7 days because the profile carries no such value.
 */
internal fun UserProfile.toExistingApply(): AccountDeletionApply? =
    if (
        deactivatePending ||
        deleteStatus == 1 ||
        deleteApplyTime.isNotBlank() ||
        deleteCancelDeadline.isNotBlank()
    ) {
        AccountDeletionApply(
            deactivatePending = true,
            applyTime = deleteApplyTime,
            executeTime = deleteCancelDeadline,
            coolingDays = 7,
        )
    } else {
        null
    }

/**
 * Example: an application with applyTime "" and coolingDays 0 becomes applied, with applyTime set
 * to today's date and coolingDays set to 7. executeTime is left unchanged.
 */
internal fun AccountDeletionApply.withFallbacks(): AccountDeletionApply {
    return copy(
        deactivatePending = true,
        applyTime = applyTime.ifBlank { todayDate() },
        coolingDays = coolingDays.takeIf { it > 0 } ?: 7,
    )
}

/**
 * Keeps the trimmed text before the first space. Input without a space comes back whole after
 * trimming.
 */
internal fun String.toDateOnly(): String = trim().substringBefore(" ").ifBlank { "" }

internal fun todayDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    .format(Date())

/**
 * Input that already contains '*' is treated as masked and returned trimmed. An 11-character
 * number keeps its first 3 and last 4 characters around "****". Anything under 7 characters
 * becomes "****".
 */
internal fun maskMobile(mobile: String): String {
    val trimmed = mobile.trim()
    if (trimmed.isBlank()) return ""
    if (trimmed.contains("*")) return trimmed
    if (trimmed.length >= 7) return trimmed.take(3) + "****" + trimmed.takeLast(4)
    return "****"
}

private const val ACCOUNT_DELETION_SUBMIT_COUNTDOWN_SECONDS = 5

/**
 * 注销账户：须知 → 验证（有绑定手机号时短信验证）→ 提交申请 → 冷静期内可撤销或退出登录。
 */
@HiltViewModel
class AccountDeletionViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val dataRepository: DataRepository,
    private val smsCodeCooldownStore: SmsCodeCooldownStore,
) : MviViewModel<AccountDeletionUiState, AccountDeletionUiEvent, AccountDeletionUiEffect>(AccountDeletionUiState()) {
    private var smsCountdownJob: Job? = null
    private var submitCountdownJob: Job? = null

    init {
        onEvent(AccountDeletionUiEvent.Load)
    }

    override fun onEvent(event: AccountDeletionUiEvent) {
        when (event) {
            AccountDeletionUiEvent.Load, AccountDeletionUiEvent.Retry -> load()
            AccountDeletionUiEvent.OpenAgreement -> emit(AccountDeletionUiEffect.OpenAgreement)
            is AccountDeletionUiEvent.AgreementCheckedChange -> setState { copy(agreementChecked = event.checked) }
            AccountDeletionUiEvent.NextClicked -> if (state.value.canGoNext) {
                setState { copy(step = if (hasBoundMobile) AccountDeletionStep.VerifyMobile else AccountDeletionStep.ConfirmNoMobile) }
            }
            AccountDeletionUiEvent.GetSmsCodeClicked -> requestSmsCode()
            is AccountDeletionUiEvent.SmsCodeChanged ->
                setState { copy(smsCode = event.code.filter { it.isDigit() }.take(ACCOUNT_DELETION_SMS_CODE_LENGTH)) }
            AccountDeletionUiEvent.SubmitClicked -> if (state.value.canSubmitDeletion) openSubmitDialog()
            AccountDeletionUiEvent.DismissSubmitDialog -> {
                submitCountdownJob?.cancel()
                setState { copy(showSubmitDialog = false, submitCountdownSeconds = 0) }
            }
            AccountDeletionUiEvent.ConfirmSubmit -> submit()
            AccountDeletionUiEvent.OpenCancelDialog -> setState { copy(showCancelDialog = true) }
            AccountDeletionUiEvent.CloseCancelDialog -> setState { copy(showCancelDialog = false) }
            AccountDeletionUiEvent.ConfirmCancelApplication -> cancelApplication()
            AccountDeletionUiEvent.LogoutClicked -> logout()
        }
    }

    private fun emit(effect: AccountDeletionUiEffect) {
        viewModelScope.launch { sendEffect(effect) }
    }

    private fun load() {
        setState { copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val result = dataRepository.loadUserProfile()) {
                is AppResult.Success -> {
                    val profile = result.value
                    val apply = profile?.toExistingApply()
                    setState {
                        if (apply == null) {
                            copy(loading = false, profile = profile)
                        } else {
                            copy(
                                loading = false,
                                profile = profile,
                                step = AccountDeletionStep.Submitted,
                                submittedApplyTime = apply.applyTime,
                                submittedExecuteTime = apply.executeTime,
                                submittedCoolingDays = apply.coolingDays,
                            )
                        }
                    }
                    val remaining = smsCodeCooldownStore.remainingSeconds(SmsCodeCooldownScene.AccountDeletion)
                    if (remaining > 0) startSmsCountdown(remaining)
                }
                is AppResult.Failure -> setState { copy(loading = false, error = result.error) }
            }
        }
    }

    private fun requestSmsCode() {
        if (!state.value.canRequestSmsCode) return
        setState { copy(smsSending = true) }
        viewModelScope.launch {
            val result = authRepository.getSmsCodeByLoginUser()
            setState { copy(smsSending = false) }
            when (result) {
                is AppResult.Success -> {
                    startSmsCountdown(smsCodeCooldownStore.start(SmsCodeCooldownScene.AccountDeletion))
                    sendEffect(AccountDeletionUiEffect.ShowToast(R.string.auth_sms_code_sent))
                }
                is AppResult.Failure -> sendEffect(result.error.toSmsToastEffect())
            }
        }
    }

    private fun startSmsCountdown(seconds: Int) {
        smsCountdownJob?.cancel()
        setState { copy(smsCountdownSeconds = seconds) }
        smsCountdownJob = viewModelScope.launch {
            while (state.value.smsCountdownSeconds > 0) {
                delay(1_000L)
                setState { copy(smsCountdownSeconds = (smsCountdownSeconds - 1).coerceAtLeast(0)) }
            }
        }
    }

    private fun openSubmitDialog() {
        submitCountdownJob?.cancel()
        setState { copy(showSubmitDialog = true, submitCountdownSeconds = ACCOUNT_DELETION_SUBMIT_COUNTDOWN_SECONDS) }
        submitCountdownJob = viewModelScope.launch {
            while (state.value.submitCountdownSeconds > 0) {
                delay(1_000L)
                setState { copy(submitCountdownSeconds = submitCountdownSeconds - 1) }
            }
        }
    }

    private fun submit() {
        if (!state.value.canConfirmSubmit) return
        setState { copy(submitting = true, showSubmitDialog = false) }
        viewModelScope.launch {
            val smsCode = if (state.value.hasBoundMobile) state.value.smsCode else ""
            when (val result = authRepository.requestAccountDeletion(smsCode)) {
                is AppResult.Success -> {
                    val apply = result.value.withFallbacks()
                    setState {
                        copy(
                            submitting = false,
                            step = AccountDeletionStep.Submitted,
                            submittedApplyTime = apply.applyTime,
                            submittedExecuteTime = apply.executeTime,
                            submittedCoolingDays = apply.coolingDays,
                        )
                    }
                }
                is AppResult.Failure -> {
                    setState { copy(submitting = false) }
                    sendEffect(result.error.toDeletionSubmitToastEffect())
                }
            }
        }
    }

    private fun cancelApplication() {
        if (state.value.canceling) return
        setState { copy(canceling = true, showCancelDialog = false) }
        viewModelScope.launch {
            val result = authRepository.cancelAccountDeletion()
            setState { copy(canceling = false) }
            when (result) {
                is AppResult.Success -> {
                    sendEffect(AccountDeletionUiEffect.ShowToast(R.string.mine_account_deletion_cancel_success))
                    sendEffect(AccountDeletionUiEffect.NavigateToAccountManagement)
                }
                is AppResult.Failure -> sendEffect(
                    AccountDeletionUiEffect.ShowToast(R.string.mine_account_deletion_cancel_failed),
                )
            }
        }
    }

    private fun logout() {
        if (state.value.loggingOut) return
        setState { copy(loggingOut = true) }
        viewModelScope.launch {
            authRepository.logout()
            setState { copy(loggingOut = false) }
            sendEffect(AccountDeletionUiEffect.NavigateToMineAfterLogout)
        }
    }
}
