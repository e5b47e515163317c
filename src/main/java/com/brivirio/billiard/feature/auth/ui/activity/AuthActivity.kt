/*
 * Hosts the login screen and connects the view model to the login SDKs. Effects from the view
 * model start the one-tap verification page or a WeChat launch, and the results come back to the
 * view model as events. A WeChat launch is tracked by two flags and one fallback timer. onPause,
 * onResume and the timer use them to tell a normal WeChat callback apart from the user returning
 * without one. Every WeChat callback clears that tracking before it is forwarded, so a late timer
 * cannot report it a second time.
 */
package com.brivirio.billiard.feature.auth.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.social.jverification.JVerificationAlternative
import com.brivirio.billiard.core.social.jverification.JVerificationAuthPageConfig
import com.brivirio.billiard.core.social.jverification.JVerificationResult
import com.brivirio.billiard.core.social.wechat.WechatAuthEvent
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.core.ui.component.BilliardAckDialog
import com.brivirio.billiard.feature.auth.R
import com.brivirio.billiard.feature.auth.sdk.AuthSdkCoordinator
import com.brivirio.billiard.feature.auth.sdk.WechatLaunchResult
import com.brivirio.billiard.feature.auth.sdk.wechatLaunchFallbackPlan
import com.brivirio.billiard.feature.auth.ui.screen.authScreen
import com.brivirio.billiard.feature.auth.ui.vm.AuthUiEffect
import com.brivirio.billiard.feature.auth.ui.vm.AuthUiEvent
import com.brivirio.billiard.feature.auth.ui.vm.AuthViewModel
import com.brivirio.billiard.feature.mine.api.AgreementPolicyDeepLink
import com.brivirio.billiard.feature.mine.api.AgreementPolicyOpenArgs
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab
import com.brivirio.billiard.feature.mine.api.MineEntryProvider

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseComposeActivity::class)
class AuthActivity : Hilt_AuthActivity() {
    override val applyNavigationBarsPadding: Boolean = false
    override val isLightStatusBars: Boolean
        get() = false

    @Inject
    lateinit var sdkCoordinator: AuthSdkCoordinator

    private val viewModel: AuthViewModel by viewModels()
    /**
     * The running one-tap page request; it is cancelled before a new one starts, so only one page
     * flow is awaited at a time.
     */
    private var oneTapJob: Job? = null
    /**
     * The only pending fallback timer; each scheduler cancels the previous one before it stores a
     * new job.
     */
    private var wechatFallbackJob: Job? = null
    /**
     * Set when WeChat was launched and no callback or fallback has settled the attempt yet.
     */
    private var wechatAuthRequestSent: Boolean = false
    /**
     * Set when the activity was paused while that attempt was loading, meaning WeChat most likely
     * came to the foreground.
     */
    private var wechatAuthPausedAfterLaunch: Boolean = false
    /**
     * Compose state, so changing it recomposes renderContent and shows or hides the dialog.
     */
    private var showDeviceLimitDialog by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The collectors are launched before the auto request, so they are already collecting when
        // the view model responds.
        collectEffects()
        collectWechatEvents()
        // savedInstanceState is null only on first creation, so a recreated activity does not
        // start automatic one-tap login again.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                viewModel.onEvent(AuthUiEvent.AutoOneTapLoginRequested)
            }
        }
    }

    override fun onPause() {
        // A pause while WeChat login is loading counts as leaving for WeChat. The short no-pause
        // timer is cancelled so it cannot report a failed return.
        if (wechatAuthRequestSent && viewModel.state.value.wechatLoginLoading) {
            wechatAuthPausedAfterLaunch = true
            wechatFallbackJob?.cancel()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Coming back after that pause gives the callback 500 ms. requireNeverPaused is false, so
        // the recorded pause does not block the report.
        if (wechatAuthRequestSent && wechatAuthPausedAfterLaunch) {
            scheduleWechatFallback(
                delayMillis = WECHAT_RESUME_FALLBACK_MS,
                requireNeverPaused = false,
            )
        }
    }

    @Composable
    override fun renderContent() {
        authScreen(
            viewModel = viewModel,
            onOpenUserAgreement = {
                MineEntryProvider.find()?.openAgreementPolicy(
                    context = this,
                    args = AgreementPolicyOpenArgs(initialTab = AgreementPolicyTab.USER_AGREEMENT),
                )
            },
            onOpenPrivacyPolicy = {
                MineEntryProvider.find()?.openAgreementPolicy(
                    context = this,
                    args = AgreementPolicyOpenArgs(initialTab = AgreementPolicyTab.PRIVACY_POLICY),
                )
            },
        )
        // Shown after a ShowDeviceLimitDialog effect; confirming only resets the flag.
        if (showDeviceLimitDialog) {
            BilliardAckDialog(
                title = getString(R.string.auth_device_limit_title),
                message = getString(R.string.auth_device_limit_message),
                confirmText = getString(R.string.auth_got_it),
                onConfirm = { showDeviceLimitDialog = false },
            )
        }
    }

    private fun collectEffects() {
        lifecycleScope.launch {
            viewModel.effects.collect { effect ->
                when (effect) {
                    // Other session listeners are notified before the activity finishes.
                    AuthUiEffect.LoginSuccess -> {
                        AuthSessionEvents.notifyLoginSuccess()
                        finish()
                    }

                    AuthUiEffect.Finish -> finish()
                    AuthUiEffect.StartOneTapLogin -> startOneTapLogin()
                    AuthUiEffect.StartWechatLogin -> startWechatLogin()
                    is AuthUiEffect.ShowToast -> AppToast.makeText(this@AuthActivity, effect.messageResId, Toast.LENGTH_SHORT).show()
                    is AuthUiEffect.ShowMessage -> AppToast.makeText(this@AuthActivity, effect.message, Toast.LENGTH_SHORT).show()
                    AuthUiEffect.ShowDeviceLimitDialog -> showDeviceLimitDialog = true
                }
            }
        }
    }

    /**
     * Each WeChat event, whatever its kind, first ends the coordinator's one-tap WeChat flow and
     * the launch tracking, then goes to the view model.
     */
    private fun collectWechatEvents() {
        lifecycleScope.launch {
            sdkCoordinator.wechatEvents.collect { event ->
                sdkCoordinator.completeOneTapWechatLogin()
                clearWechatLaunchTracking()
                when (event) {
                    is WechatAuthEvent.Success -> viewModel.onEvent(AuthUiEvent.WechatLoginCodeReceived(event.code))
                    WechatAuthEvent.Cancel -> viewModel.onEvent(AuthUiEvent.WechatLoginCancelled)
                    is WechatAuthEvent.Error -> viewModel.onEvent(AuthUiEvent.WechatLoginFailed)
                }
            }
        }
    }

    /**
     * Any earlier page request is cancelled first.
     */
    private fun startOneTapLogin() {
        oneTapJob?.cancel()
        oneTapJob = lifecycleScope.launch {
            val result = sdkCoordinator.startOneTapLogin(
                activity = this@AuthActivity,
                config = oneTapPageConfig(),
                onWechatClick = {
                    viewModel.onEvent(AuthUiEvent.OneTapWechatLoginClicked)
                    startWechatLogin()
                },
                onPageVisible = {
                    viewModel.onEvent(AuthUiEvent.OneTapAuthPageVisible)
                },
            )
            // Tracking survives only when the page ended because WeChat was chosen, since
            // onWechatClick has already launched WeChat and its timers must keep running. Every
            // other outcome clears them.
            if (result !is JVerificationResult.Alternative || result.method != JVerificationAlternative.Wechat) {
                clearWechatLaunchTracking()
            }
            when (result) {
                is JVerificationResult.Success -> viewModel.onEvent(
                    AuthUiEvent.OneTapLoginTokenReceived(
                        loginToken = result.value.loginToken,
                        operator = result.value.operator,
                    ),
                )

                is JVerificationResult.Unsupported -> viewModel.onEvent(AuthUiEvent.OneTapLoginUnsupported)
                JVerificationResult.Cancelled -> viewModel.onEvent(AuthUiEvent.OneTapLoginCancelled)
                is JVerificationResult.Alternative -> when (result.method) {
                    JVerificationAlternative.Phone -> viewModel.onEvent(
                        AuthUiEvent.OneTapPhoneLoginClicked(agreementChecked = result.agreementChecked),
                    )

                    // WeChat was already started from onWechatClick, so nothing more is sent here.
                    JVerificationAlternative.Wechat -> Unit
                }
                is JVerificationResult.Error -> viewModel.onEvent(AuthUiEvent.OneTapLoginFailed)
            }
        }
    }

    private fun clearWechatLaunchTracking() {
        wechatFallbackJob?.cancel()
        wechatFallbackJob = null
        wechatAuthRequestSent = false
        wechatAuthPausedAfterLaunch = false
    }

    /**
     * Returns true only when the SDK reports the WeChat launch started. Other results are turned
     * into view model events.
     */
    private fun startWechatLogin(): Boolean {
        return when (sdkCoordinator.startWechatLogin(this)) {
            WechatLaunchResult.Started -> {
                // The plan depends on whether the activity is resumed at launch time.
                // awaitingExternalReturn seeds the paused flag, and scheduleNoPauseTimeout decides
                // whether the 1.2 s timer is armed.
                val plan = wechatLaunchFallbackPlan(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                wechatAuthRequestSent = true
                wechatAuthPausedAfterLaunch = plan.awaitingExternalReturn
                wechatFallbackJob?.cancel()
                if (plan.scheduleNoPauseTimeout) {
                    scheduleWechatFallback(
                        delayMillis = WECHAT_NO_PAUSE_FALLBACK_MS,
                        requireNeverPaused = true,
                    )
                }
                true
            }

            WechatLaunchResult.NotInstalled -> {
                viewModel.onEvent(AuthUiEvent.WechatNotInstalled)
                false
            }

            // PrivacyRequired and Failed are reported to the view model as the same launch
            // failure.
            WechatLaunchResult.PrivacyRequired,
            WechatLaunchResult.Failed,
            -> {
            viewModel.onEvent(AuthUiEvent.WechatLaunchFailed)
            false
            }
        }
    }

    // Reports a return from WeChat without callback if the login is still pending after the delay.
    private fun scheduleWechatFallback(
        delayMillis: Long,
        requireNeverPaused: Boolean,
    ) {
        // Rescheduling replaces any earlier timer rather than running two at once.
        wechatFallbackJob?.cancel()
        wechatFallbackJob = lifecycleScope.launch {
            delay(delayMillis)
            // All three conditions must still hold after the delay. For example, after a launch
            // while resumed, the 1200 ms timer fires with requireNeverPaused true. If onPause had
            // set the paused flag, the third condition would fail, although that pause would
            // normally have cancelled the job already.
            if (
                wechatAuthRequestSent &&
                viewModel.state.value.wechatLoginLoading &&
                (!requireNeverPaused || !wechatAuthPausedAfterLaunch)
            ) {
                // The flags are cleared before the event, so a later onResume does not schedule
                // another report for the same attempt.
                wechatAuthRequestSent = false
                wechatAuthPausedAfterLaunch = false
                viewModel.onEvent(AuthUiEvent.WechatLoginReturnedWithoutCallback)
            }
        }
    }

    /**
     * Strings are resolved on each call, so the page uses the current locale. The close icon is
     * passed by resource entry name, while the WeChat icon is passed as a resource id.
     */
    private fun oneTapPageConfig(): JVerificationAuthPageConfig {
        return JVerificationAuthPageConfig(
            loginButtonText = getString(R.string.auth_one_tap_login),
            loginTipText = getString(R.string.auth_login_tip),
            otherPhoneLoginText = getString(R.string.auth_other_login),
            otherLoginMethodText = getString(R.string.auth_other_login_method),
            wechatLoginText = getString(R.string.auth_wechat),
            agreementPrefix = getString(R.string.auth_agreement_prefix),
            agreementSeparator = getString(R.string.auth_and),
            userAgreementText = getString(R.string.auth_user_agreement),
            userAgreementUrl = AgreementPolicyDeepLink.uri(AgreementPolicyTab.USER_AGREEMENT),
            privacyPolicyText = getString(R.string.auth_privacy_policy),
            privacyPolicyUrl = AgreementPolicyDeepLink.uri(AgreementPolicyTab.PRIVACY_POLICY),
            agreementRequiredMessage = getString(R.string.auth_agreement_required_message),
            agreementRequiredTitle = getString(R.string.auth_agreement_required_title),
            agreementRequiredConfirm = getString(R.string.auth_agreement_required_confirm),
            agreementCancelText = getString(R.string.common_cancel),
            closeDrawableName = resources.getResourceEntryName(R.drawable.ic_auth_close),
            closeContentDescription = getString(R.string.auth_close_content_description),
            wechatIconResId = CoreUiR.drawable.ic_share_wechat,
        )
    }

    companion object {
        /**
         * The wait used when WeChat was launched but the activity never paused.
         */
        private const val WECHAT_NO_PAUSE_FALLBACK_MS = 1_200L
        /**
         * The shorter wait used after the activity resumes from the WeChat round trip.
         */
        private const val WECHAT_RESUME_FALLBACK_MS = 500L

        /**
         * Builds the explicit intent that other screens use to open login.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AuthActivity::class.java)
        }
    }
}
