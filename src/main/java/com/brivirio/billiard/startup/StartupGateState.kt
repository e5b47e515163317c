/*
 * Startup gate outcomes: Loading during a check, then Success or an Error holding an AppError.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.common.AppError

sealed interface StartupGateState {
    data object Loading : StartupGateState
    data object Success : StartupGateState
    data class Error(val error: AppError) : StartupGateState
}
