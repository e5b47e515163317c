/*
 * Shows a one-button debug dialog that describes a storage fallback failure taken from the UI
 * state. Confirming or dismissing it sends a Dismiss event.
 */
package com.brivirio.billiard.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.R
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.ui.vm.StorageFallbackDebugUiEvent
import com.brivirio.billiard.ui.vm.StorageFallbackDebugUiState

@Composable
fun StorageFallbackDebugDialog(
    state: StorageFallbackDebugUiState,
    onEvent: (StorageFallbackDebugUiEvent) -> Unit,
) {
    // Nothing is drawn unless a failure exists and visible is true. The null check runs first, so
    // failure is non-null below.
    val failure = state.failure ?: return
    if (!state.visible) {
        return
    }
    // Picks the wording for whether the failure came from a previous launch or the current one.
    val launchTypeRes = if (failure.restoredFromPreviousLaunch) {
        R.string.storage_fallback_debug_previous_launch
    } else {
        R.string.storage_fallback_debug_current_launch
    }
    // Keyed on onEvent, so the same lambda is reused across recompositions until the callback
    // changes.
    val dismissDebugDialog = remember(onEvent) {
        { onEvent(StorageFallbackDebugUiEvent.Dismiss) }
    }
    // The cause type, the cause message and the launch wording fill the message's format arguments
    // in that order.
    BilliardConfirmDialog(
        title = stringResource(R.string.storage_fallback_debug_title),
        message = stringResource(
            R.string.storage_fallback_debug_message,
            failure.causeType,
            failure.causeMessage,
            stringResource(launchTypeRes),
        ),
        confirmText = stringResource(R.string.storage_fallback_debug_confirm),
        dismissText = null,
        onConfirm = dismissDebugDialog,
        onDismiss = dismissDebugDialog,
    )
}
