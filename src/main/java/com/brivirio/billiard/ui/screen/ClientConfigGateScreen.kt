/*
 * Shows the launch splash full-screen and, depending on the client-config state, draws a blocking
 * dialog on top of it. An Error state offers retry or exit, and while a retry is in progress it
 * disables the retry button and shows loading text. ForceUpdateRequired shows a single-button
 * update prompt, using the server-provided text unless it is blank. Every other state shows only
 * the splash.
 */
package com.brivirio.billiard.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.brivirio.billiard.R
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.ui.vm.ClientConfigUiState

@Composable
fun ClientConfigGateScreen(
    state: ClientConfigUiState,
    onRetry: () -> Unit,
    onExitApp: () -> Unit,
    onForceUpdate: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The splash is drawn for every state, so each dialog appears over it rather than
        // replacing it.
        LaunchSplashScreen()
        // Both dialogs pass dismissible = false. The force-update dialog also gets no dismiss text
        // and an empty onDismiss, so onForceUpdate is its only wired callback.
        when (state) {
            is ClientConfigUiState.Error -> BilliardConfirmDialog(
                title = stringResource(R.string.client_config_load_error_title),
                message = stringResource(R.string.client_config_load_error_message),
                confirmText = stringResource(R.string.client_config_retry),
                dismissText = stringResource(R.string.client_config_exit_app),
                onConfirm = onRetry,
                onDismiss = onExitApp,
                dismissible = false,
                confirmEnabled = state.retrying.not(),
                confirmLoading = state.retrying,
                loadingText = stringResource(R.string.client_config_retrying)
            )

            is ClientConfigUiState.ForceUpdateRequired -> BilliardConfirmDialog(
                title = stringResource(R.string.force_update_title),
                message = state.promptContent.ifBlank { stringResource(R.string.force_update_message) },
                confirmText = stringResource(R.string.force_update_confirm),
                dismissText = null,
                onConfirm = onForceUpdate,
                onDismiss = {},
                dismissible = false,
                textAlign = TextAlign.Start
            )

            else -> Unit
        }
    }
}
