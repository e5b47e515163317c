/*
 * Shows the login flow from the auth view model's state and sends every user action back as an
 * AuthUiEvent. authScreen collects the state and picks one of three layouts: the WeChat
 * profile-completion sheet, a dimmed one-tap overlay, or the phone/SMS login sheet.
 * AuthBottomSheetHost draws a full-screen scrim that dismisses on tap and, on top of it, a sheet
 * anchored to the bottom. The sheet's height depends on orientation, and it is padded for the
 * keyboard or the navigation bar. The host passes its landscape flag to the sheet content as the
 * compact flag.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brivirio.billiard.core.ui.analytics.AnalyticsPageEffect
import com.brivirio.billiard.core.ui.ime.billiardImeBottom
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.auth.ui.vm.AuthUiEvent
import com.brivirio.billiard.feature.auth.ui.vm.AuthViewModel

/**
 * The two document callbacks go straight to the caller, while every other action goes through
 * viewModel.onEvent.
 */
@Composable
fun authScreen(
    viewModel: AuthViewModel,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so events
    // are not reflected while the screen is stopped.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The same page name is reported whichever of the three layouts is shown below.
    AnalyticsPageEffect(pageName = "auth_login_phone")

    // Back reaches the view model in every case except the bare one-tap overlay. With
    // oneTapFlowActive=false the handler is enabled. With both flags true it is enabled because
    // the profile sheet is showing. With only oneTapFlowActive true it is disabled, so back passes
    // to the next handler in the dispatcher.
    BackHandler(enabled = !state.oneTapFlowActive || state.showWechatCompleteProfile) {
        viewModel.onEvent(AuthUiEvent.BackClicked)
    }

    when {
        state.showWechatCompleteProfile -> {
            // wrapContent=true lets this sheet shrink to its content, up to the same
            // inset-adjusted maximum the fixed sheet uses.
            AuthBottomSheetHost(
                portraitHeight = AuthSheetLayout.wechatCompletePortraitHeight,
                landscapeHeight = AuthSheetLayout.wechatCompleteLandscapeHeight,
                wrapContent = true,
                onDismiss = { viewModel.onEvent(AuthUiEvent.BackClicked) },
            ) {
                // inviteCode and InviteCodeChanged are shared with the phone login branch, so a
                // code typed in one flow is still there in the other.
                WechatCompleteProfileSheet(
                    nickname = state.wechatProfileNickname,
                    avatarUrl = state.wechatProfileAvatarUrl,
                    inviteCode = state.inviteCode,
                    submitting = state.wechatCompleteSubmitting,
                    showUserCard = state.completeProfileShowUserCard,
                    onInviteCodeChanged = { viewModel.onEvent(AuthUiEvent.InviteCodeChanged(it)) },
                    onEnterClick = { viewModel.onEvent(AuthUiEvent.WechatCompleteEnterClicked) },
                )
            }
        }
        // The overlay has no click or dismiss handler, and its spinner appears only while
        // oneTapLoginLoading is true; otherwise it is a plain dark layer.
        state.oneTapFlowActive -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.6f)),
                contentAlignment = Alignment.Center,
            ) {
                if (state.oneTapLoginLoading) {
                    CircularProgressIndicator(color = BilliardTheme.colors.primary)
                }
            }
        }
        else -> {
            // The lambda parameter is the host's landscape flag, passed on as compact.
            AuthBottomSheetHost(
                portraitHeight = AuthSheetLayout.portraitHeight,
                landscapeHeight = AuthSheetLayout.landscapeHeight,
                onDismiss = { viewModel.onEvent(AuthUiEvent.BackClicked) },
            ) { compact ->
                PhoneLoginScreen(
                    phoneNumber = state.phoneNumber,
                    smsCode = state.smsCode,
                    inviteCode = state.inviteCode,
                    smsCodeLoading = state.smsCodeLoading,
                    smsLoginLoading = state.smsLoginLoading,
                    smsCountdownSeconds = state.smsCountdownSeconds,
                    wechatLoginLoading = state.wechatLoginLoading,
                    agreementChecked = state.agreementAccepted,
                    showAgreementRequiredDialog = state.showAgreementRequiredDialog,
                    compact = compact,
                    onBack = { viewModel.onEvent(AuthUiEvent.BackClicked) },
                    onPhoneChanged = { viewModel.onEvent(AuthUiEvent.PhoneChanged(it)) },
                    onSmsCodeChanged = { viewModel.onEvent(AuthUiEvent.SmsCodeChanged(it)) },
                    onInviteCodeChanged = { viewModel.onEvent(AuthUiEvent.InviteCodeChanged(it)) },
                    onGetSmsCode = { viewModel.onEvent(AuthUiEvent.GetSmsCodeClicked) },
                    onSmsLogin = { viewModel.onEvent(AuthUiEvent.SmsLoginClicked) },
                    onWechatLogin = { viewModel.onEvent(AuthUiEvent.WechatLoginClicked) },
                    onAgreementCheckedChange = {
                        viewModel.onEvent(AuthUiEvent.AgreementAcceptedChanged(it))
                    },
                    onAgreementDialogConfirm = {
                        viewModel.onEvent(AuthUiEvent.AgreementRequiredDialogConfirmed)
                    },
                    onAgreementDialogDismiss = {
                        viewModel.onEvent(AuthUiEvent.AgreementRequiredDialogDismissed)
                    },
                    onUserAgreementClick = onOpenUserAgreement,
                    onPrivacyPolicyClick = onOpenPrivacyPolicy,
                )
            }
        }
    }
}

/**
 * Builds a scrim and a bottom sheet in one Box. Later children draw above earlier ones, so the
 * sheet sits over the scrim and taps outside it reach onDismiss.
 */
@Composable
private fun AuthBottomSheetHost(
    onDismiss: () -> Unit,
    portraitHeight: Dp,
    landscapeHeight: Dp,
    wrapContent: Boolean = false,
    content: @Composable (compact: Boolean) -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = AuthSheetLayout.scrimAlpha))
                .clickable(onClick = onDismiss),
        )

        // Orientation comes from the configuration, not from the size the box is given.
        val configuration = LocalConfiguration.current
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            val density = LocalDensity.current
            // The keyboard and navigation-bar insets are compared, not added: with a 300dp
            // keyboard and a 48dp bar, the inset is 300dp.
            val imeBottom = billiardImeBottom()
            val navigationBottom = with(density) {
                WindowInsets.navigationBars.getBottom(this).toDp()
            }
            val bottomInset = maxOf(imeBottom, navigationBottom)
            // The only input to this choice is isLandscape; the two heights come from the caller.
            val sheetHeight = when {
                isLandscape -> landscapeHeight
                else -> portraitHeight
            }
            val sheetShape = RoundedCornerShape(
                topStart = BilliardTheme.dimens.radiusExtraLarge,
                topEnd = BilliardTheme.dimens.radiusExtraLarge,
            )
            // The sheet grows by the inset so that, after the bottom padding, the content keeps
            // the requested height. It is capped at the available height: a 400dp sheet with a
            // 48dp inset gives 448dp, but only 360dp if maxHeight is 360dp, and then the content
            // area shrinks to 312dp.
            val maxSheetHeight = minOf(sheetHeight + bottomInset, maxHeight)
            // The empty click handler keeps taps on the sheet from reaching the dismissing scrim.
            val sheetModifier = if (wrapContent) {
                // The padding comes after the background and the click handler, so the surface
                // color also fills the inset area while the content sits above it.
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .heightIn(max = maxSheetHeight)
                    .clip(sheetShape)
                    .background(BilliardTheme.colors.surface)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) {}
                    .padding(bottom = bottomInset)
            } else {
                // Here the height is always maxSheetHeight, even when the content is shorter.
                Modifier
                    .fillMaxWidth()
                    .height(maxSheetHeight)
                    .clip(sheetShape)
                    .background(BilliardTheme.colors.surface)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) {}
                    .padding(bottom = bottomInset)
            }

            Box(
                modifier = sheetModifier,
            ) {
                // The content receives isLandscape as its compact flag.
                content(isLandscape)
            }
        }
    }
}
