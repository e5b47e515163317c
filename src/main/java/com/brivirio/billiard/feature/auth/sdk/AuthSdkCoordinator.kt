/*
 * Gates the one-tap login SDK and the WeChat login SDK behind the stored privacy decision, and
 * translates their outcomes for the login page. startOneTapLogin runs prepare and then loginAuth.
 * startWechatLogin maps a launch attempt to a WechatLaunchResult. WeChat's answer arrives later
 * through wechatEvents, not as a return value.
 */
package com.brivirio.billiard.feature.auth.sdk

import android.app.Activity
import android.content.Context
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.PrivacyConsentStore
import com.brivirio.billiard.core.social.jverification.JVerificationAuthManager
import com.brivirio.billiard.core.social.jverification.JVerificationAuthPageConfig
import com.brivirio.billiard.core.social.jverification.JVerificationLoginToken
import com.brivirio.billiard.core.social.jverification.JVerificationResult
import com.brivirio.billiard.core.social.jverification.JVerificationStage
import com.brivirio.billiard.core.social.wechat.WechatAuthEvent
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * 登录页与三方 SDK（极光一键登录、微信）之间的协调者；两者都只在隐私同意后调用。
 */
class AuthSdkCoordinator @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val privacyConsentStore: PrivacyConsentStore,
) {
    /**
     * A shared flow taken from the WechatAuthManager object, so every coordinator instance sees
     * the same events.
     */
    val wechatEvents: Flow<WechatAuthEvent> = WechatAuthManager.authEvents

    /**
     * Read on every call rather than cached, so a privacy acceptance given mid-session takes
     * effect on the next attempt.
     */
    private fun accepted() = privacyConsentStore.decision() == PrivacyConsentDecision.Accepted

    /** 预取号后拉起一键登录页；[onWechatClick] 在授权页上点微信时拉起微信登录。 */
    suspend fun startOneTapLogin(
        activity: Activity,
        config: JVerificationAuthPageConfig,
        onWechatClick: () -> Boolean,
        onPageVisible: () -> Unit,
    ): JVerificationResult<JVerificationLoginToken> {
        // Without consent no SDK call is made, and the caller gets Unsupported tagged with the
        // Privacy stage.
        if (!accepted()) return JVerificationResult.Unsupported(JVerificationStage.Privacy)
        // prepare must succeed before loginAuth runs. Only Success lets the flow continue.
        // Unsupported, Error, Alternative and Cancelled from prepare go back to the caller
        // unchanged.
        when (val prepared = JVerificationAuthManager.prepare(appContext)) {
            is JVerificationResult.Success -> Unit
            is JVerificationResult.Unsupported -> return prepared
            is JVerificationResult.Error -> return prepared
            is JVerificationResult.Alternative -> return prepared
            JVerificationResult.Cancelled -> return JVerificationResult.Cancelled
        }
        return JVerificationAuthManager.loginAuth(activity, config, onWechatClick, onPageVisible)
    }

    /** 微信回调到达后关闭仍在等待的一键登录页。 */
    fun completeOneTapWechatLogin(): Boolean = JVerificationAuthManager.completeWechatLogin()

    /**
     * The checks run in order: consent first, then whether WeChat is installed, then startLogin's
     * own boolean. Any exception from these calls becomes Failed. Started only means WeChat was
     * launched.
     */
    fun startWechatLogin(activity: Activity): WechatLaunchResult {
        if (!accepted()) return WechatLaunchResult.PrivacyRequired
        return runCatching {
            when {
                !WechatAuthManager.isWechatInstalled(activity) -> WechatLaunchResult.NotInstalled
                WechatAuthManager.startLogin(activity) -> WechatLaunchResult.Started
                else -> WechatLaunchResult.Failed
            }
        }.getOrDefault(WechatLaunchResult.Failed)
    }
}
