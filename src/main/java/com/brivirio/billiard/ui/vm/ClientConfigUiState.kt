/*
 * States the client config flow moves through: idle, loading, ready with the fetched snapshot, a
 * force-update prompt, or an error with a retrying flag.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.ClientConfigSnapshot
import com.brivirio.billiard.core.data.repository.NowVersionConfig
import com.brivirio.billiard.core.data.repository.WeakUpdateConfig
import com.brivirio.billiard.core.ui.mvi.UiState

sealed interface ClientConfigUiState : UiState {
    data object Idle : ClientConfigUiState
    data object Loading : ClientConfigUiState
    /**
     * The defaults keep onboarding and the weak-update dialog hidden and both update configs null,
     * so a bare snapshot gives a plain ready state.
     */
    data class Ready(
        val snapshot: ClientConfigSnapshot,
        val showOnboarding: Boolean = false,
        val weakUpdate: WeakUpdateConfig? = null,
        val nowVersion: NowVersionConfig? = null,
        val showWeakUpdateDialog: Boolean = false
    ) : ClientConfigUiState
    data class ForceUpdateRequired(val promptContent: String) : ClientConfigUiState
    data class Error(val error: AppError, val retrying: Boolean = false) : ClientConfigUiState
}
