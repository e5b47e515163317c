package com.brivirio.billiard.core.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Single-button dialog: the confirm button (and, when dismissible, back or outside tap) calls [onConfirm]. */
@Composable
fun BilliardAckDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    dismissible: Boolean = true,
) {
    BilliardConfirmDialog(
        title = title,
        message = message,
        confirmText = confirmText,
        dismissText = null,
        onConfirm = onConfirm,
        onDismiss = onConfirm,
        modifier = modifier,
        dismissible = dismissible,
    )
}
