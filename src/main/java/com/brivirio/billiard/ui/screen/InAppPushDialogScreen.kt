/*
 * Shows the current in-app push message in a confirm dialog and reports the user's choice by
 * passing the message id to onView or onDismiss. When there is no current message, nothing is
 * drawn.
 */
package com.brivirio.billiard.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.R
import com.brivirio.billiard.core.ui.R as CoreR
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.ui.vm.InAppPushUiState

@Composable
fun InAppPushDialogScreen(
    state: InAppPushUiState,
    onDismiss: (String) -> Unit,
    onView: (String) -> Unit
) {
    val message = state.currentMessage ?: return
    // A blank title falls back to the default push title. The lambdas are remembered with the
    // callback and message as keys, so the same instances are kept across recompositions until
    // either key changes.
    BilliardConfirmDialog(
        title = message.title.ifBlank { stringResource(R.string.push_in_app_default_title) },
        message = message.content,
        confirmText = stringResource(R.string.push_in_app_view),
        dismissText = stringResource(CoreR.string.common_cancel),
        onConfirm = remember(onView, message) { { onView(message.messageId) } },
        onDismiss = remember(onDismiss, message) { { onDismiss(message.messageId) } }
    )
}
