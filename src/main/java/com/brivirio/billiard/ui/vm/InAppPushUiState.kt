/*
 * Holds the current push dialog model, which is null by default.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

data class InAppPushUiState(
    val currentMessage: InAppPushDialogUiModel? = null,
) : UiState
