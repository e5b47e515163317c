/*
 * Immutable state for the login devices list and its logout dialog.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * Defaults begin in loading with no devices, error or pending logout.
 */
data class LoginDevicesUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: AppError? = null,
    val devices: List<LoginDeviceUiModel> = emptyList(),
    val pendingLogoutSessionId: String? = null,
    val logoutLoading: Boolean = false,
) : UiState
