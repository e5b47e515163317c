/*
 * Holds admission state as a loading flag and an optional error, which default to false and null.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

data class MatchDetailAdmissionUiState(
    val loading: Boolean = false,
    val error: AppError? = null,
) : UiState
