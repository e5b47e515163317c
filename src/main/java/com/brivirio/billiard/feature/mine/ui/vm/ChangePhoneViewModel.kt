/*
 * Drives the bind-or-change-phone screen: onEvent keeps the typed number and code as digits only,
 * requests an SMS code, or submits the number through DataRepository. Sending a code first asks
 * AuthRepository whether the number is taken, then starts a cooldown in SmsCodeCooldownStore. That
 * store is also read at construction, so a cooldown that is already running shows at once.
 * observeCountdown copies the store's remaining seconds into countdownSec once a second. Failures
 * and outcomes leave as one-off effects such as toasts, messages and NavigateBack, not as state.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.data.repository.AuthRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownScene
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 以 1 开头的 11 位手机号。 */
internal val MOBILE_REGEX = Regex("^1\\d{10}$")

class ChangePhoneViewModel(
    private val dataRepository: DataRepository,
    private val authRepository: AuthRepository,
    private val smsCodeCooldownStore: SmsCodeCooldownStore,
) : MviViewModel<ChangePhoneUiState, ChangePhoneUiEvent, ChangePhoneUiEffect>(
    ChangePhoneUiState(
        countdownSec = smsCodeCooldownStore.remainingSeconds(SmsCodeCooldownScene.ChangeMobile),
    ),
) {

    // The single running countdown ticker; kept so that a new ticker can cancel the old one.
    private var countdownJob: Job? = null

    init {
        // Starts ticking at once in case the store reported a cooldown that is still running; if
        // none remains, the loop writes 0 and stops.
        observeCountdown()
    }

    override fun onEvent(event: ChangePhoneUiEvent) {
        when (event) {
            ChangePhoneUiEvent.Load -> load()
            is ChangePhoneUiEvent.PhoneChanged -> setState {
                // Strips non-digits, then caps the number at 11 characters; pasting
                // "138-0000-0000" keeps only the 11 digits.
                copy(phone = event.value.filter(Char::isDigit).take(11))
            }
            is ChangePhoneUiEvent.CodeChanged -> setState {
                // Codes keep at most 6 digits, while confirmEnabled needs at least 4.
                copy(code = event.value.filter(Char::isDigit).take(6))
            }
            ChangePhoneUiEvent.RequestSmsCode -> requestSmsCode()
            ChangePhoneUiEvent.Confirm -> confirm()
        }
    }

    private fun load() {
        viewModelScope.launch {
            // Read before the refresh so that a failed network load can still show the last known
            // number.
            val cachedProfile = dataRepository.getCachedUserProfile()
            // Fall back to the cached profile when the refresh fails.
            val profile: UserProfile? = when (val result = dataRepository.loadUserProfile()) {
                is AppResult.Success -> result.value
                is AppResult.Failure -> cachedProfile
            }
            // A missing profile or mobile becomes "", which marks the account as having no bound
            // phone.
            val mobile = profile?.mobile?.trim() ?: ""
            setState { copy(hasBoundPhone = mobile.isNotBlank(), currentMobile = mobile) }
        }
    }

    private fun requestSmsCode() {
        val phone = state.value.phone.trim()
        if (!MOBILE_REGEX.matches(phone)) {
            emitToast(R.string.mine_profile_edit_mobile_invalid)
            return
        }
        // Ignores the request while a send is in flight or the cooldown has seconds left; the
        // format check above runs first, so a bad number still gets its toast.
        if (state.value.smsSending || state.value.countdownSec > 0) return

        viewModelScope.launch {
            setState { copy(smsSending = true) }
            // A taken number or a failed check ends the request before any code is sent, and each
            // path clears smsSending.
            when (val usedResult = authRepository.isMobileUsed(phone)) {
                is AppResult.Success -> {
                    if (usedResult.value) {
                        setState { copy(smsSending = false) }
                        emitToast(R.string.mine_profile_edit_mobile_used)
                        return@launch
                    }
                }
                is AppResult.Failure -> {
                    setState { copy(smsSending = false) }
                    emitCheckFailure(usedResult.error)
                    return@launch
                }
            }

            when (val result = authRepository.getSmsCode(phone)) {
                is AppResult.Success -> {
                    val countdown = smsCodeCooldownStore.start(SmsCodeCooldownScene.ChangeMobile)
                    setState {
                        copy(
                            code = result.value.testCode.takeIf(String::isNotBlank) ?: code,
                            countdownSec = countdown,
                            smsSending = false,
                        )
                    }
                    // Restarts the ticker, since the previous loop ended when the last cooldown
                    // reached 0.
                    observeCountdown()
                }
                is AppResult.Failure -> {
                    setState { copy(smsSending = false) }
                    emitCheckFailure(result.error, fallbackRes = R.string.mine_profile_edit_sms_send_failed)
                }
            }
        }
    }

    private fun confirm() {
        if (!state.value.confirmEnabled) return
        val mobile = state.value.phone.trim()
        val code = state.value.code.trim()

        viewModelScope.launch {
            setState { copy(submitting = true) }
            // Passes null for the two fields that are not being edited here; only the mobile and
            // its code are sent.
            when (val result = dataRepository.updateUserProfile(null, mobile, code, null)) {
                is AppResult.Success -> {
                    // Refreshes the cached profile before notifying listeners; the result of this
                    // reload is not checked.
                    dataRepository.loadUserProfile()
                    AuthSessionEvents.notifyProfileUpdated()
                    setState { copy(submitting = false) }
                    // hasBoundPhone still holds the value from load, so it picks "changed" for an
                    // account that had a number and "bound" for one that did not.
                    val messageRes = if (state.value.hasBoundPhone) {
                        R.string.mine_account_change_phone_success
                    } else {
                        R.string.mine_account_bind_phone_success
                    }
                    emitToast(messageRes)
                    sendEffect(ChangePhoneUiEffect.NavigateBack)
                }
                is AppResult.Failure -> {
                    setState { copy(submitting = false) }
                    emitCheckFailure(result.error, fallbackRes = R.string.mine_profile_edit_save_failed)
                }
            }
        }
    }

    // For example, if the store reports 3 and its time keeps falling, the state goes 3, 2, 1, 0 a
    // second apart and the loop exits after writing 0.
    private fun observeCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            while (true) {
                val remaining = smsCodeCooldownStore.remainingSeconds(SmsCodeCooldownScene.ChangeMobile)
                setState { copy(countdownSec = remaining) }
                if (remaining <= 0) break
                delay(1_000)
            }
        }
    }

    // Wraps sendEffect in its own coroutine so that non-suspending callers such as requestSmsCode
    // can emit.
    private fun emitToast(@StringRes messageResId: Int) {
        viewModelScope.launch { sendEffect(ChangePhoneUiEffect.ShowToast(messageResId)) }
    }

    // The default fallback is the mobile-check text used by the isMobileUsed failure; send and
    // save failures pass their own.
    private fun emitCheckFailure(
        error: AppError,
        @StringRes fallbackRes: Int = R.string.mine_profile_edit_mobile_check_failed,
    ) {
        viewModelScope.launch {
            when (error) {
                is AppError.Biz -> {
                    // Shows the server's business message as-is unless it is blank or the generic
                    // "Unknown Error" text, which falls back to the resource.
                    if (error.message.trim().isNotEmpty() && error.message.trim() != "Unknown Error") {
                        sendEffect(ChangePhoneUiEffect.ShowMessage(error.message.trim()))
                    } else {
                        sendEffect(ChangePhoneUiEffect.ShowToast(fallbackRes))
                    }
                }
                AppError.Network -> sendEffect(ChangePhoneUiEffect.ShowToast(R.string.common_network_error))
                else -> sendEffect(ChangePhoneUiEffect.ShowToast(fallbackRes))
            }
        }
    }

    companion object {
        /**
         * Builds the view model with the given repositories and store for ViewModelProvider.
         */
        fun factory(
            dataRepository: DataRepository,
            authRepository: AuthRepository,
            smsCodeCooldownStore: SmsCodeCooldownStore,
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                ChangePhoneViewModel(dataRepository, authRepository, smsCodeCooldownStore)
            }
        }
    }
}
