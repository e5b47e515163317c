/*
 * Draws the account deletion flow from AccountDeletionUiState and sends every user action to
 * AccountDeletionViewModel as an AccountDeletionUiEvent. AccountDeletionScreen collects the view
 * model's state and its one-off effects and hands effects to the callbacks. AccountDeletionContent
 * is stateless. It renders a header, then a spinner, an error or the current step, with the submit
 * and cancel dialogs on top. The preview helpers build a state directly.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.auth.R
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionStep
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionUiEvent
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionUiState
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionViewModel

/** 注销账户页：页面只上报操作，跳转由宿主完成。 */
@Composable
fun AccountDeletionScreen(
    onBack: () -> Unit,
    onOpenAgreement: () -> Unit,
    onLogoutComplete: () -> Unit,
    viewModel: AccountDeletionViewModel = viewModel(),
) {
    // Every new state triggers recomposition, and this state alone decides what is drawn.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Keyed on the view model, so collection starts once and restarts only when a different view
    // model arrives. The collector also receives the current context.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect(AccountDeletionEffectCollector(onOpenAgreement, onBack, onLogoutComplete, context))
    }
    // The back arrow calls onBack directly, not through the view model.
    AccountDeletionContent(state = state, onAction = AccountDeletionEventHandler(viewModel), onBack = onBack)
}

/**
 * Takes plain state and a callback, so it can render a hand-built state, as the preview helpers
 * below do.
 */
@Composable
internal fun AccountDeletionContent(
    state: AccountDeletionUiState,
    onAction: (AccountDeletionUiEvent) -> Unit,
    onBack: () -> Unit = {},
) {
    val padding = AccountDeletionLayout.screenHorizontalPadding
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
            Text(stringResource(R.string.mine_account_deletion_title), style = BilliardTheme.typography.titleModule)
        }
        val error = state.error
        // Loading wins over an error, and the step content shows only when neither is set.
        when {
            state.loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            // The error view replaces the whole step area. Retry goes back to the view model as an
            // event.
            error != null -> BilliardErrorContent(error = error, onRetry = { onAction(AccountDeletionUiEvent.Retry) })
            else -> Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = padding),
                verticalArrangement = Arrangement.spacedBy(AccountDeletionLayout.noticeTitleTopPadding),
            ) {
                when (state.step) {
                    AccountDeletionStep.Notice -> {
                        Text(stringResource(R.string.mine_account_deletion_notice_title), style = BilliardTheme.typography.titleModule)
                        Text(stringResource(R.string.mine_account_deletion_warning))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The checkbox only reports the new value. It shows
                            // state.agreementChecked, so nothing changes on screen until the state
                            // updates.
                            Checkbox(
                                checked = state.agreementChecked,
                                onCheckedChange = { onAction(AccountDeletionUiEvent.AgreementCheckedChange(it)) },
                            )
                            Text(stringResource(R.string.mine_account_deletion_agree_prefix))
                            // The agreement link is a separate clickable text, so tapping it opens
                            // the agreement without toggling the checkbox.
                            Text(
                                stringResource(R.string.mine_account_deletion_agreement),
                                color = BilliardTheme.colors.primary,
                                modifier = Modifier.clickable { onAction(AccountDeletionUiEvent.OpenAgreement) },
                            )
                        }
                        // Whether the button is enabled comes from state.canGoNext, not from the
                        // checkbox directly.
                        Button(
                            onClick = { onAction(AccountDeletionUiEvent.NextClicked) },
                            enabled = state.canGoNext,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.mine_account_deletion_next)) }
                    }
                    // Both verification steps share the title and the submit button. Only
                    // VerifyMobile adds the masked mobile and the code field; ConfirmNoMobile
                    // shows the current-account text instead.
                    AccountDeletionStep.ConfirmNoMobile, AccountDeletionStep.VerifyMobile -> {
                        Text(stringResource(R.string.mine_account_deletion_identity_verify), style = BilliardTheme.typography.titleModule)
                        if (state.step == AccountDeletionStep.VerifyMobile) {
                            Text(stringResource(R.string.mine_account_deletion_bound_mobile, state.maskedMobile))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // A controlled field: each keystroke goes out as SmsCodeChanged,
                                // and the text shown is whatever state.smsCode holds next.
                                OutlinedTextField(
                                    value = state.smsCode,
                                    onValueChange = { onAction(AccountDeletionUiEvent.SmsCodeChanged(it)) },
                                    placeholder = { Text(stringResource(R.string.mine_account_deletion_sms_hint)) },
                                    singleLine = true,
                                    modifier = Modifier.weight(1f),
                                )
                                // Whether the button is enabled comes from
                                // state.canRequestSmsCode, not from the countdown shown in its
                                // label.
                                TextButton(
                                    onClick = { onAction(AccountDeletionUiEvent.GetSmsCodeClicked) },
                                    enabled = state.canRequestSmsCode,
                                ) {
                                    // While smsCountdownSeconds is above zero, the label is the
                                    // countdown string; for example, 42 is formatted into it. At
                                    // zero the label returns to the get-code text.
                                    Text(
                                        if (state.smsCountdownSeconds > 0) {
                                            stringResource(R.string.auth_sms_countdown, state.smsCountdownSeconds)
                                        } else {
                                            stringResource(R.string.mine_account_deletion_get_code)
                                        },
                                    )
                                }
                            }
                        } else {
                            Text(stringResource(R.string.mine_account_deletion_current_account))
                        }
                        // Whether submit is enabled comes from state.canSubmitDeletion. The button
                        // only sends SubmitClicked.
                        Button(
                            onClick = { onAction(AccountDeletionUiEvent.SubmitClicked) },
                            enabled = state.canSubmitDeletion,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.mine_account_deletion_submit)) }
                    }
                    // Shows the application date and the remaining days from state, and offers
                    // cancelling the application or logging out.
                    AccountDeletionStep.Submitted -> {
                        Text(stringResource(R.string.mine_account_deletion_submitted_title), style = BilliardTheme.typography.titleModule)
                        Text(stringResource(R.string.mine_account_deletion_apply_date, state.submittedDateText))
                        Text(stringResource(R.string.mine_account_deletion_remaining_days, state.remainingDays))
                        Text(stringResource(R.string.mine_account_deletion_submitted_desc))
                        // Disabled while canceling is true, so the cancel dialog cannot be
                        // reopened during a cancel request.
                        Button(
                            onClick = { onAction(AccountDeletionUiEvent.OpenCancelDialog) },
                            enabled = !state.canceling,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.mine_account_deletion_cancel_application)) }
                        // Disabled while loggingOut is true, so a second LogoutClicked is not
                        // sent.
                        TextButton(
                            onClick = { onAction(AccountDeletionUiEvent.LogoutClicked) },
                            enabled = !state.loggingOut,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.mine_account_deletion_logout)) }
                    }
                }
            }
        }
    }
    // Drawn after the column and outside the when, so the dialog overlays whichever step is shown.
    // While submitCountdownSeconds is above zero, for example 5, the confirm label shows the
    // countdown; at 0 it shows the plain confirm text. Whether confirm is enabled comes separately
    // from canConfirmSubmit.
    if (state.showSubmitDialog) {
        val confirm = stringResource(R.string.mine_account_deletion_confirm_submit)
        BilliardConfirmDialog(
            title = stringResource(R.string.mine_account_deletion_submit_dialog_title),
            message = stringResource(R.string.mine_account_deletion_submit_dialog_desc),
            confirmText = if (state.submitCountdownSeconds > 0) {
                stringResource(R.string.mine_account_deletion_submit_countdown, state.submitCountdownSeconds)
            } else {
                confirm
            },
            dismissText = stringResource(R.string.common_cancel),
            onConfirm = { onAction(AccountDeletionUiEvent.ConfirmSubmit) },
            onDismiss = { onAction(AccountDeletionUiEvent.DismissSubmitDialog) },
            confirmEnabled = state.canConfirmSubmit,
            destructive = true,
        )
    }
    // The cancel dialog sends ConfirmCancelApplication or CloseCancelDialog. The two dialogs are
    // checked independently, so both show if both flags are true.
    if (state.showCancelDialog) {
        BilliardConfirmDialog(
            title = stringResource(R.string.mine_account_deletion_cancel_dialog_title),
            message = stringResource(R.string.mine_account_deletion_cancel_dialog_desc),
            confirmText = stringResource(R.string.mine_account_deletion_confirm_cancel),
            dismissText = stringResource(R.string.common_cancel),
            onConfirm = { onAction(AccountDeletionUiEvent.ConfirmCancelApplication) },
            onDismiss = { onAction(AccountDeletionUiEvent.CloseCancelDialog) },
        )
    }
}

/**
 * Preview-only profile: a fixed id, an empty nickname and avatar, and only the mobile varies.
 */
internal fun previewUserProfile(mobile: String): UserProfile =
    UserProfile(userId = "preview", nickname = "", mobile = mobile, avatarUrl = "")

/**
 * Maps the preview parameters onto the state: verificationCode becomes smsCode, and
 * resendCountdown becomes smsCountdownSeconds. loading is forced to false so the step content
 * shows instead of the spinner. Every other field keeps its default.
 */
internal fun previewAccountDeletionState(
    step: AccountDeletionStep,
    user: UserProfile?,
    agreementChecked: Boolean = false,
    verificationCode: String = "",
    resendCountdown: Int = 0,
): AccountDeletionUiState = AccountDeletionUiState(
    step = step,
    profile = user,
    agreementChecked = agreementChecked,
    smsCode = verificationCode,
    smsCountdownSeconds = resendCountdown,
    loading = false,
)
