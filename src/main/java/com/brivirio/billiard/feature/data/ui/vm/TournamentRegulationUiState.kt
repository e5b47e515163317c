/*
 * Screen state for tournament regulations, holding load progress, the last error and the parsed
 * content segments.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

data class TournamentRegulationUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val hasLoaded: Boolean = false,
    val segments: List<RegulationSegment> = emptyList(),
) : UiState {
    /**
     * True only after a finished, error-free load that produced no segments, so nothing counts as
     * empty before the first load.
     */
    val isEmpty: Boolean
        get() = hasLoaded && !isLoading && error == null && segments.isEmpty()
}
