/*
 * Runs the login screen. UI events enter through onEvent, each handler checks the current
 * AuthUiState, updates it with setState, runs repository calls in viewModelScope and reports the
 * outcome as one-shot AuthUiEffect values plus a login analytics event. A session can come from an
 * SMS code, a one-tap token or a WeChat code; the one-tap and WeChat routes then open a
 * complete-profile sheet, and LoginSuccess is sent only when that sheet is submitted or backed out
 * of. Fields outside the state keep overlapping requests apart and hold an action blocked by the
 * agreement dialog until it is confirmed. The SMS cooldown lives in SmsCodeCooldownStore, so the
 * countdown is seeded from it at construction and capped by it on every tick.
 */
package com.brivirio.billiard.feature.auth.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.analytics.AnalyticsErrors
import com.brivirio.billiard.core.analytics.AnalyticsEventName
import com.brivirio.billiard.core.analytics.AnalyticsEvents
import com.brivirio.billiard.core.analytics.AnalyticsProvider
import com.brivirio.billiard.core.analytics.NoOpUmengLoginProfileReporter
import com.brivirio.billiard.core.analytics.UmengLoginProfileReporter
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.isLoginDeviceLimit
import com.brivirio.billiard.core.data.repository.AuthRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.PrivacyConsentStore
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownScene
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.auth.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.text.Regex
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Anchored pattern: a 1 followed by exactly ten more digits, so a 10-digit string or one starting
 * with 2 fails; internal so AuthUiState in the same module can use it.
 */
internal val MOBILE_REGEX = Regex("""^1\d{10}$""")

/**
 * The initial state takes the remaining Login cooldown from the store, so if the store reports 42
 * seconds left the screen opens showing 42 instead of 0.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repository: AuthRepository,
    private val privacyConsentStore: PrivacyConsentStore,
    private val dataRepository: DataRepository,
    private val smsCodeCooldownStore: SmsCodeCooldownStore = SmsCodeCooldownStore.inMemory(),
    private val loginProfileReporter: UmengLoginProfileReporter = NoOpUmengLoginProfileReporter,
) : MviViewModel<AuthUiState, AuthUiEvent, AuthUiEffect>(
    AuthUiState(
        smsCountdownSeconds = smsCodeCooldownStore.remainingSeconds(SmsCodeCooldownScene.Login)
    )
) {
    // At most one countdown loop runs; startSmsCountdown cancels this job before launching a new
    // one.
    private var smsCountdownJob: Job? = null
    // The in-flight SMS code request, cancelled when a new request starts and in onCleared.
    private var smsRequestJob: Job? = null
    // Bumped per SMS request so responses of superseded requests are ignored.
    private var smsRequestGeneration: Long = 0L
    // The action that ensureAgreementAccepted blocked; confirmAgreementRequiredDialog replays it
    // and dismissAgreementRequiredDialog drops it.
    private var pendingAgreementAction: PendingAgreementAction? = null
    // True while the backend WeChat login coroutine runs; it rejects duplicate code callbacks and
    // stops wechatLoginReturnedWithoutCallback from resetting the loading flag mid-request.
    private var wechatLoginRequestRunning = false

    // Restarts the tick loop for a cooldown seeded in the constructor; without it the displayed
    // number would stay frozen until getSmsCode restarts the loop.
    init {
        if (state.value.smsCountdownSeconds > 0) {
            startSmsCountdown()
        }
    }

    // Inputs are normalised as they arrive: the SMS code keeps digits only, capped at 6, so
    // "12a3456789" becomes "123456"; the invite code is cut to 32 characters but only trimmed when
    // it is submitted.
    override fun onEvent(event: AuthUiEvent) {
        when (event) {
            AuthUiEvent.BackClicked -> onBackClicked()
            is AuthUiEvent.PhoneChanged -> onPhoneChanged(event.value)
            is AuthUiEvent.SmsCodeChanged -> setState { copy(smsCode = digitsOnly(event.value).take(SMS_CODE_MAX_LENGTH)) }
            is AuthUiEvent.InviteCodeChanged -> setState { copy(inviteCode = event.value.take(INVITE_CODE_MAX_LENGTH)) }
            AuthUiEvent.GetSmsCodeClicked -> getSmsCode()
            AuthUiEvent.SmsLoginClicked -> smsLogin()
            is AuthUiEvent.AgreementAcceptedChanged -> onAgreementAcceptedChanged(event.accepted)
            AuthUiEvent.AgreementRequiredDialogConfirmed -> confirmAgreementRequiredDialog()
            AuthUiEvent.AgreementRequiredDialogDismissed -> dismissAgreementRequiredDialog()
            AuthUiEvent.AutoOneTapLoginRequested -> autoOneTapLogin()
            AuthUiEvent.OneTapAuthPageVisible -> oneTapAuthPageVisible()
            is AuthUiEvent.OneTapLoginTokenReceived -> oneTapLoginWithToken(event.loginToken, event.operator)
            AuthUiEvent.OneTapLoginUnsupported -> oneTapLoginUnsupported()
            AuthUiEvent.OneTapLoginCancelled -> oneTapLoginCancelled()
            AuthUiEvent.OneTapLoginFailed -> oneTapLoginFailed()
            is AuthUiEvent.OneTapPhoneLoginClicked -> oneTapPhoneLogin(event.agreementChecked)
            AuthUiEvent.OneTapWechatLoginClicked -> oneTapWechatLogin()
            AuthUiEvent.WechatLoginClicked -> startWechatLogin()
            is AuthUiEvent.WechatLoginCodeReceived -> wechatLogin(
                code = event.code,
                nickname = event.nickname,
                avatarUrl = event.avatarUrl
            )
            AuthUiEvent.WechatLoginCancelled -> wechatLoginCancelled()
            AuthUiEvent.WechatLoginFailed -> wechatLoginFailed()
            AuthUiEvent.WechatLoginReturnedWithoutCallback -> wechatLoginReturnedWithoutCallback()
            // Both launch problems take the same fallback path and differ only in the toast text.
            AuthUiEvent.WechatNotInstalled -> wechatLaunchUnavailable(R.string.auth_wechat_not_installed)
            AuthUiEvent.WechatLaunchFailed -> wechatLaunchUnavailable(R.string.auth_wechat_launch_failed)
            AuthUiEvent.WechatCompleteEnterClicked -> submitWechatCompleteProfile()
        }
    }

    // The checks run in priority order. An open complete-profile sheet means a session already
    // exists, so back counts as finishing it and sends LoginSuccess. Next, a phone form opened
    // from the one-tap page returns to one-tap. Only otherwise does the screen Finish.
    private fun onBackClicked() {
        if (state.value.showWechatCompleteProfile) {
            completeWechatLoginSuccess()
            return
        }
        if (state.value.phoneLoginOrigin == PhoneLoginOrigin.OneTapAlternative) {
            requestOneTapLogin()
            return
        }
        viewModelScope.launch { sendEffect(AuthUiEffect.Finish) }
    }

    // Keeps digits and at most 11 of them, so "138 0000 00001" becomes "13800000000". A changed
    // number clears the SMS code because a code belongs to the number it was sent to; input that
    // reduces to the same digits returns early and keeps the code.
    private fun onPhoneChanged(value: String) {
        val phone = digitsOnly(value).take(MOBILE_LENGTH)
        if (phone == state.value.phoneNumber) return
        setState { copy(phoneNumber = phone, smsCode = "") }
    }

    private fun onAgreementAcceptedChanged(accepted: Boolean) {
        if (accepted == state.value.agreementAccepted) return
        setState { copy(agreementAccepted = accepted) }
    }

    // Checks run in order: the agreement (which may open the dialog and defer this call), phone
    // validity, then a resync with the stored cooldown. For example, if the store says 30 while
    // the state shows 0, the state becomes 30, the countdown restarts and no request is sent.
    private fun getSmsCode() {
        if (!ensureAgreementAccepted(PendingAgreementAction.GetSmsCode)) return
        if (!state.value.isPhoneValid) {
            viewModelScope.launch { sendEffect(AuthUiEffect.ShowToast(R.string.auth_phone_invalid)) }
            return
        }

        val remainingSeconds = smsCodeCooldownStore.remainingSeconds(SmsCodeCooldownScene.Login)
        if (remainingSeconds != state.value.smsCountdownSeconds) {
            setState { copy(smsCountdownSeconds = remainingSeconds) }
        }
        if (remainingSeconds > 0) {
            startSmsCountdown()
            return
        }

        // Here the countdown is 0 and the phone is valid, so this only blocks while an earlier
        // request is still loading.
        if (!state.value.isSmsCodeEnabled) return

        val phoneNumber = state.value.phoneNumber
        val generation = ++smsRequestGeneration
        // Cancelling stops the old coroutine only at its next suspension point; the generation
        // check also covers a response that has already come back.
        smsRequestJob?.cancel()
        // Clears any earlier code and sets loading, which also makes isSmsCodeEnabled false.
        setState { copy(smsCode = "", smsCodeLoading = true) }
        smsRequestJob = viewModelScope.launch {
            when (val result = repository.getSmsCode(phoneNumber)) {
                is AppResult.Failure -> {
                    if (!isCurrentSmsRequest(generation)) return@launch
                    setState { copy(smsCodeLoading = false) }
                    sendEffect(smsFailureEffect(result.error))
                }

                is AppResult.Success -> {
                    if (!isCurrentSmsRequest(generation)) return@launch
                    // A successful call that reports sent = false is treated as AppError.Server,
                    // which smsFailureEffect maps through its else branch to the send-failed
                    // toast.
                    if (!result.value.sent) {
                        setState { copy(smsCodeLoading = false) }
                        sendEffect(smsFailureEffect(AppError.Server))
                        return@launch
                    }

                    // The cooldown starts only after a confirmed send; the seconds the store
                    // returns become the displayed countdown.
                    val cooldownSeconds = smsCodeCooldownStore.start(SmsCodeCooldownScene.Login)
                    setState {
                        copy(
                            smsCode = if (this.phoneNumber == phoneNumber) {
                                digitsOnly(result.value.testCode).take(SMS_CODE_MAX_LENGTH)
                            } else {
                                ""
                            },
                            smsCodeLoading = false,
                            smsCountdownSeconds = cooldownSeconds
                        )
                    }
                    sendEffect(AuthUiEffect.ShowToast(R.string.auth_sms_code_sent))
                    // Started after the state holds the new positive countdown, because the loop
                    // exits at once on 0.
                    startSmsCountdown()
                }
            }
        }
    }

    // Validation toasts come first; the loading guard then silently ignores repeat taps. The
    // invite code is trimmed and may be passed as an empty string.
    private fun smsLogin() {
        if (!ensureAgreementAccepted(PendingAgreementAction.SmsLogin)) return
        if (!state.value.isPhoneValid) {
            viewModelScope.launch { sendEffect(AuthUiEffect.ShowToast(R.string.auth_phone_invalid)) }
            return
        }
        if (state.value.smsCode.isBlank()) {
            viewModelScope.launch { sendEffect(AuthUiEffect.ShowToast(R.string.auth_sms_code_empty)) }
            return
        }
        if (state.value.smsLoginLoading) return

        val phoneNumber = state.value.phoneNumber
        val smsCode = state.value.smsCode
        val inviteCode = state.value.inviteCode.trim()
        setState { copy(smsLoginLoading = true) }
        viewModelScope.launch {
            when (val result = repository.login(phoneNumber, smsCode, inviteCode)) {
                is AppResult.Success -> {
                    // The profile refresh is awaited but its failure is only logged, so login
                    // still succeeds; the failure branch returns early and the success reporting
                    // after the when runs only on success.
                    loginProfileReporter.onAuthenticatedLogin(result.value.userId, result.value.isNewUser)
                    refreshUserProfileAfterLogin()
                }
                is AppResult.Failure -> {
                    setState { copy(smsLoginLoading = false) }
                    reportLogin(method = "sms", result = "error", error = result.error)
                    sendEffect(loginFailureEffect(result.error))
                    return@launch
                }
            }
            setState { copy(smsLoginLoading = false) }
            reportLogin(method = "sms", result = "success")
            sendEffect(AuthUiEffect.LoginSuccess)
        }
    }

    // Runs only when app-level privacy consent is already recorded; it never opens the agreement
    // dialog.
    private fun autoOneTapLogin() {
        if (!isAppPrivacyAccepted()) return
        requestOneTapLogin()
    }

    // oneTapLoginLoading doubles as a re-entry guard, and oneTapFlowActive marks the flow as open
    // so that later page-visible callbacks are honoured.
    private fun requestOneTapLogin() {
        if (!isAppPrivacyAccepted() || state.value.oneTapLoginLoading) return
        setState {
            copy(
                oneTapLoginLoading = true,
                oneTapFlowActive = true
            )
        }
        viewModelScope.launch { sendEffect(AuthUiEffect.StartOneTapLogin) }
    }

    // Showing the one-tap page clears the spinner but leaves the flow active.
    private fun oneTapAuthPageVisible() {
        if (!state.value.oneTapFlowActive) return
        setState { copy(oneTapLoginLoading = false) }
    }

    // Getting a token is taken as the user having agreed on the one-tap page, so consent is
    // recorded and the checkbox set. The invite code is sent as an empty string because it is
    // collected later in the complete-profile sheet.
    private fun oneTapLoginWithToken(loginToken: String, operator: String) {
        acceptPrivacyConsent()
        setState {
            copy(
                oneTapLoginLoading = true,
                oneTapFlowActive = true,
                wechatLoginLoading = false,
                agreementAccepted = true
            )
        }
        viewModelScope.launch {
            when (val result = repository.oneTapLogin(loginToken = loginToken, operator = operator, inviteCode = "")) {
                is AppResult.Success -> {
                    loginProfileReporter.onAuthenticatedLogin(result.value.userId, result.value.isNewUser)
                    refreshUserProfileAfterLogin()
                }
                is AppResult.Failure -> {
                    // Falls back to the plain phone form with Fallback origin, so back then
                    // finishes the screen instead of reopening one-tap.
                    setState {
                        copy(
                            phoneLoginOrigin = PhoneLoginOrigin.Fallback,
                            oneTapLoginLoading = false,
                            oneTapFlowActive = false
                        )
                    }
                    reportLogin(method = "one_tap", result = "error", error = result.error)
                    sendEffect(loginFailureEffect(result.error))
                    return@launch
                }
            }
            // After one-tap success the complete-profile sheet opens with no WeChat data, so
            // completeProfileShowUserCard is false and the name and avatar are empty.
            setState {
                copy(
                    inviteCode = "",
                    oneTapLoginLoading = false,
                    oneTapFlowActive = false,
                    showWechatCompleteProfile = true,
                    completeProfileShowUserCard = false,
                    wechatProfileNickname = "",
                    wechatProfileAvatarUrl = "",
                    wechatCompleteSubmitting = false
                )
            }
            reportLogin(method = "one_tap", result = "success")
        }
    }

    // Acts only while one-tap is loading, so a late callback after a reset is ignored.
    private fun oneTapLoginUnsupported() {
        if (!state.value.oneTapLoginLoading) return
        resetOneTapState()
        setState { copy(phoneLoginOrigin = PhoneLoginOrigin.Fallback) }
        reportLogin(method = "one_tap", result = "unsupported")
    }

    // Acts if either flag is set; cancelling on the one-tap page closes the whole screen with
    // Finish instead of showing the phone form.
    private fun oneTapLoginCancelled() {
        if (!state.value.oneTapLoginLoading && !state.value.oneTapFlowActive) return
        setState {
            copy(
                oneTapLoginLoading = false,
                oneTapFlowActive = true,
                wechatLoginLoading = false
            )
        }
        reportLogin(method = "one_tap", result = "cancel")
        viewModelScope.launch { sendEffect(AuthUiEffect.Finish) }
    }

    // Same guard and reset as oneTapLoginUnsupported; only the analytics result and the log line
    // differ.
    private fun oneTapLoginFailed() {
        if (!state.value.oneTapLoginLoading) return
        resetOneTapState()
        setState { copy(phoneLoginOrigin = PhoneLoginOrigin.Fallback) }
        reportLogin(method = "one_tap", result = "error")
        AppLogger.w(TAG, "jverification authorization failed before backend login")
    }

    // Switches from the one-tap page to the phone form and carries the page's checkbox value over;
    // OneTapAlternative makes back reopen one-tap.
    private fun oneTapPhoneLogin(agreementChecked: Boolean) {
        resetOneTapState()
        setState {
            copy(
                phoneLoginOrigin = PhoneLoginOrigin.OneTapAlternative,
                agreementAccepted = agreementChecked
            )
        }
    }

    // Records consent unconditionally and keeps the flow marked active; the wechatLoginLoading
    // guard makes a second tap a no-op.
    private fun oneTapWechatLogin() {
        if (state.value.wechatLoginLoading) return
        acceptPrivacyConsent()
        setState {
            copy(
                phoneLoginOrigin = PhoneLoginOrigin.OneTapAlternative,
                oneTapLoginLoading = false,
                oneTapFlowActive = true,
                wechatLoginLoading = true,
                agreementAccepted = true
            )
        }
    }

    // Clears the one-tap and WeChat flags; the callers set phoneLoginOrigin themselves.
    private fun resetOneTapState() {
        setState {
            copy(
                oneTapLoginLoading = false,
                oneTapFlowActive = false,
                wechatLoginLoading = false
            )
        }
    }

    // Only the code length is logged, never the code itself. The finally block clears the running
    // flag on success, failure and cancellation alike.
    private fun wechatLogin(
        code: String,
        nickname: String?,
        avatarUrl: String?
    ) {
        if (wechatLoginRequestRunning) return

        AppLogger.i(TAG, "wechat code received, length=${code.length}")
        setState { copy(wechatLoginLoading = true) }
        viewModelScope.launch {
            wechatLoginRequestRunning = true
            try {
                when (val result = repository.wechatLogin(
                    code = code,
                    nickname = nickname,
                    avatarUrl = avatarUrl,
                    inviteCode = ""
                )) {
                    is AppResult.Failure -> {
                        restoreWechatFallback()
                        reportLogin(method = "wechat", result = "error", error = result.error)
                        AppLogger.w(TAG, "wechat backend login failed: ${result.error.toLogMessage()}")
                        sendEffect(loginFailureEffect(result.error))
                    }

                    is AppResult.Success -> {
                        // The profile is refreshed before getCachedUserProfile is read, so the
                        // sheet sees the latest stored profile when one exists.
                        loginProfileReporter.onAuthenticatedLogin(result.value.userId, result.value.isNewUser)
                        refreshUserProfileAfterLogin()
                        val loginUser = result.value
                        val cachedProfile = dataRepository.getCachedUserProfile()
                        val resolvedUser = cachedProfile ?: loginUser
                        // Each blank value falls through in turn: the resolved profile, then the
                        // name from the callback, then the login response. For example, a blank
                        // profile nickname and a callback nickname "Ann" give "Ann"; the avatar
                        // follows the same chain.
                        val resolvedNickname = resolvedUser.nickname.ifBlank { nickname.orEmpty() }
                            .ifBlank { loginUser.nickname }
                        val resolvedAvatar = resolvedUser.avatarUrl.ifBlank { avatarUrl.orEmpty() }
                            .ifBlank { loginUser.avatarUrl }

                        // The user card is shown here because name and avatar data exists, unlike
                        // the one-tap path.
                        setState {
                            copy(
                                inviteCode = "",
                                oneTapLoginLoading = false,
                                oneTapFlowActive = false,
                                wechatLoginLoading = false,
                                showWechatCompleteProfile = true,
                                completeProfileShowUserCard = true,
                                wechatProfileNickname = resolvedNickname,
                                wechatProfileAvatarUrl = resolvedAvatar,
                                wechatCompleteSubmitting = false
                            )
                        }
                        reportLogin(method = "wechat", result = "success")
                    }
                }
            } finally {
                wechatLoginRequestRunning = false
            }
        }
    }

    // Runs only while the sheet is open and not already submitting; a blank invite code becomes
    // null. Because the session already exists, a failure with no invite code still completes
    // login, while a failure with a code reopens the button and shows the error.
    private fun submitWechatCompleteProfile() {
        if (!state.value.showWechatCompleteProfile || state.value.wechatCompleteSubmitting) return
        val inviteCode = state.value.inviteCode.trim().takeIf { it.isNotEmpty() }
        setState { copy(wechatCompleteSubmitting = true) }
        viewModelScope.launch {
            when (val result = dataRepository.updateUserProfile(inviteCode = inviteCode)) {
                is AppResult.Success -> {
                    completeWechatLoginSuccess()
                }
                is AppResult.Failure -> {
                    if (inviteCode == null) {
                        completeWechatLoginSuccess()
                    } else {
                        setState { copy(wechatCompleteSubmitting = false) }
                        sendEffect(loginFailureEffect(result.error))
                    }
                }
            }
        }
    }

    // Shared by submit, back on the sheet and the one-tap path; it closes the sheet and then sends
    // LoginSuccess.
    private fun completeWechatLoginSuccess() {
        setState {
            copy(
                oneTapFlowActive = false,
                wechatLoginLoading = false,
                showWechatCompleteProfile = false,
                wechatCompleteSubmitting = false
            )
        }
        viewModelScope.launch { sendEffect(AuthUiEffect.LoginSuccess) }
    }

    // The agreement is checked before the loading guard, so an unaccepted agreement opens the
    // dialog even while loading. The effect asks the UI to start authorization, whose outcome
    // returns as the WechatLogin* events.
    private fun startWechatLogin() {
        if (!ensureAgreementAccepted(PendingAgreementAction.WechatLogin)) return
        if (state.value.wechatLoginLoading) return
        setState { copy(wechatLoginLoading = true) }
        viewModelScope.launch { sendEffect(AuthUiEffect.StartWechatLogin) }
    }

    // Suspends until the profile load finishes; a failure is only logged and never blocks login.
    private suspend fun refreshUserProfileAfterLogin() {
        val result = dataRepository.loadUserProfile()
        if (result is AppResult.Failure) {
            AppLogger.w(TAG, "user profile refresh after login failed")
        }
    }

    private fun wechatLoginCancelled() {
        restoreWechatFallback()
        reportLogin(method = "wechat", result = "cancel")
        viewModelScope.launch { sendEffect(AuthUiEffect.ShowToast(R.string.auth_wechat_cancelled)) }
    }

    private fun wechatLoginFailed() {
        restoreWechatFallback()
        reportLogin(method = "wechat", result = "error")
        AppLogger.w(TAG, "wechat authorization failed before backend login")
        viewModelScope.launch { sendEffect(AuthUiEffect.ShowToast(R.string.auth_wechat_auth_failed)) }
    }

    // Ignored unless a WeChat launch is pending and no backend request is running; if the code
    // event already started the request, returning to the app must not reset it.
    private fun wechatLoginReturnedWithoutCallback() {
        if (!state.value.wechatLoginLoading || wechatLoginRequestRunning) return
        restoreWechatFallback()
        reportLogin(method = "wechat", result = "cancel")
        AppLogger.w(TAG, "wechat authorization returned without callback")
        viewModelScope.launch { sendEffect(AuthUiEffect.ShowToast(R.string.auth_wechat_cancelled)) }
    }

    private fun wechatLaunchUnavailable(messageResId: Int) {
        restoreWechatFallback()
        reportLogin(method = "wechat", result = "unavailable")
        viewModelScope.launch {
            sendEffect(AuthUiEffect.ShowToast(messageResId))
        }
    }

    // Clears only the two flags; the phone form, origin and agreement stay as they were.
    private fun restoreWechatFallback() {
        setState {
            copy(
                oneTapFlowActive = false,
                wechatLoginLoading = false
            )
        }
    }

    // The device limit is checked first. A Biz message is shown verbatim unless it is blank or
    // exactly "Unknown Error"; for example, Biz with "Unknown Error" gives the generic
    // login-failed toast.
    private fun loginFailureEffect(error: AppError): AuthUiEffect {
        return when {
            error.isLoginDeviceLimit() -> AuthUiEffect.ShowDeviceLimitDialog
            error is AppError.Biz -> {
                val message = error.message.takeUnless { it.isBlank() || it == "Unknown Error" }
                if (message == null) {
                    AuthUiEffect.ShowToast(R.string.auth_internal_login_failed)
                } else {
                    AuthUiEffect.ShowMessage(message)
                }
            }
            error == AppError.Network -> AuthUiEffect.ShowToast(R.string.auth_network_error)
            error == AppError.Auth -> AuthUiEffect.ShowToast(R.string.auth_session_expired)
            else -> AuthUiEffect.ShowToast(R.string.auth_internal_login_failed)
        }
    }

    // Same mapping as loginFailureEffect without the device-limit case, with the send-failed text
    // as the default.
    private fun smsFailureEffect(error: AppError): AuthUiEffect {
        return when {
            error is AppError.Biz -> {
                val message = error.message.takeUnless { it.isBlank() || it == "Unknown Error" }
                if (message == null) {
                    AuthUiEffect.ShowToast(R.string.auth_sms_code_send_failed)
                } else {
                    AuthUiEffect.ShowMessage(message)
                }
            }
            error == AppError.Network -> AuthUiEffect.ShowToast(R.string.auth_network_error)
            error == AppError.Auth -> AuthUiEffect.ShowToast(R.string.auth_session_expired)
            else -> AuthUiEffect.ShowToast(R.string.auth_sms_code_send_failed)
        }
    }

    // The screen label depends on the route: "sms" maps to auth_login_phone and every other method
    // to auth_login_main; error_category is null when no error is given.
    private fun reportLogin(
        method: String,
        result: String,
        error: AppError? = null
    ) {
        AnalyticsProvider.tracker.track(
            AnalyticsEvents.result(
                AnalyticsEventName.LOGIN_RESULT,
                if (method == "sms") "auth_login_phone" else "auth_login_main",
                "login",
                result,
                "login_method" to method,
                "error_category" to error?.let { AnalyticsErrors.category(it) }
            )
        )
    }

    // When already accepted, the app-level consent is also recorded. Otherwise the action is
    // remembered, replacing any earlier one, the dialog opens, and false tells the caller to stop.
    private fun ensureAgreementAccepted(action: PendingAgreementAction): Boolean {
        if (state.value.agreementAccepted) {
            acceptPrivacyConsent()
            return true
        }
        pendingAgreementAction = action
        setState { copy(showAgreementRequiredDialog = true) }
        return false
    }

    // Consent is recorded before the replay, so the replayed action passes ensureAgreementAccepted
    // instead of reopening the dialog; a null action only accepts.
    private fun confirmAgreementRequiredDialog() {
        val action = pendingAgreementAction
        pendingAgreementAction = null
        acceptPrivacyConsent()
        when (action) {
            PendingAgreementAction.WechatLogin -> startWechatLogin()
            PendingAgreementAction.GetSmsCode -> getSmsCode()
            PendingAgreementAction.SmsLogin -> smsLogin()
            null -> Unit
        }
    }

    private fun dismissAgreementRequiredDialog() {
        pendingAgreementAction = null
        setState { copy(showAgreementRequiredDialog = false) }
    }

    // The store is written only when it is not already Accepted, but the state is always updated
    // and the dialog closed.
    private fun acceptPrivacyConsent() {
        if (!isAppPrivacyAccepted()) {
            privacyConsentStore.markAccepted()
        }
        setState { copy(agreementAccepted = true, showAgreementRequiredDialog = false) }
    }

    private fun isAppPrivacyAccepted(): Boolean {
        return privacyConsentStore.decision() == PrivacyConsentDecision.Accepted
    }

    // Each one-second tick subtracts one, floors the value at 0 and caps it at the stored
    // remainder; for example, a state of 60 with 45 left in the store shows 45 on the next tick,
    // not 59. The loop ends at 0, which re-enables the button.
    private fun startSmsCountdown() {
        smsCountdownJob?.cancel()
        smsCountdownJob = viewModelScope.launch {
            while (state.value.smsCountdownSeconds > 0) {
                delay(COUNTDOWN_TICK_MS)
                // The persisted cooldown caps the displayed value.
                val remaining = smsCodeCooldownStore.remainingSeconds(SmsCodeCooldownScene.Login)
                setState {
                    copy(
                        smsCountdownSeconds = (this.smsCountdownSeconds - 1)
                            .coerceAtLeast(0)
                            .coerceAtMost(remaining)
                    )
                }
            }
        }
    }

    private fun isCurrentSmsRequest(generation: Long): Boolean = generation == smsRequestGeneration

    // Char.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
    private fun digitsOnly(value: String): String = value.filter { it.isDigit() }

    // Maps each AppError to a short log tag; only Biz includes its message.
    private fun AppError.toLogMessage(): String = when (this) {
        AppError.Auth -> "auth"
        is AppError.Biz -> "biz: $message"
        AppError.Network -> "network"
        AppError.Server -> "server"
        AppError.Unknown -> "unknown"
    }

    // MOBILE_LENGTH matches the 11 digits MOBILE_REGEX requires, and SMS_CODE_MAX_LENGTH caps both
    // typed and prefilled codes.
    companion object {
        private const val TAG = "AuthViewModel"
        private const val MOBILE_LENGTH = 11
        private const val SMS_CODE_MAX_LENGTH = 6
        private const val INVITE_CODE_MAX_LENGTH = 32
        private const val COUNTDOWN_TICK_MS = 1_000L
    }

    // One value for each action that goes through ensureAgreementAccepted and can be replayed
    // after the dialog.
    private enum class PendingAgreementAction {
        WechatLogin,
        GetSmsCode,
        SmsLogin
    }

    // Cancels both stored jobs before the base cleanup runs.
    override fun onCleared() {
        smsRequestJob?.cancel()
        smsCountdownJob?.cancel()
        super.onCleared()
    }
}
