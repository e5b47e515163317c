/*
 * Holds the tournament stages, the selected stage id (nullable), and a single set of loading,
 * error and loaded flags.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

/** 赛事阶段状态。 */
data class TournamentScheduleStageState(
    val stages: List<TournamentScheduleStageUiModel> = emptyList(),
    val selectedStageId: String? = null,
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val hasLoaded: Boolean = false
) : UiState {
    /**
     * True only after a completed, error-free load that returned no stages.
     */
    val hasNoStages: Boolean
        get() = hasLoaded && !isLoading && error == null && stages.isEmpty()
}
