/*
 * Renders PhoneLoginScreen for preview with empty policy and agreement URLs, one-tap mode on,
 * loading off and WeChat counted as installed. Every callback is a no-op, so the preview never
 * navigates, sends a code or registers a bridge.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$PhoneLoginScreenKt` {
    /**
     * hasServiceRegion is false and serviceRegion is empty, so the two region arguments agree.
     */
    val `lambda$-1603572882`: @Composable () -> Unit = {
        PhoneLoginScreen(
            onChangeInitialized = {},
            privacyPolicyUrl = "",
            userAgreementUrl = "",
            serviceRegion = "",
            hasServiceRegion = false,
            isRegionLocked = false,
            navOptionsHash = 0,
            noWechatInstalled = false,
            useOneTap = true,
            isLoading = false,
            onLeftButtonClick = { _ -> },
            onMojiUserAgreementDialogOpen = { _ -> },
            onSendVerifyCode = { _ -> },
            onLogin = {},
            onWechatLogin = {},
            onMobileDisplayChange = {},
            onSwitchMode = { _ -> },
            onOpenPrivacyPolicy = {},
            onOpenUserAgreement = {},
            onOpenVerificationPage = {},
            onRegisterAltchaBridge = {},
        )
    }
}
