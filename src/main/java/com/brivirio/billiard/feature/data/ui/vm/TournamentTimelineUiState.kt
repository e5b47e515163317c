/*
 * Holds the loading, error and loaded flags with the timeline, and derives an empty state from
 * them.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

data class TournamentTimelineUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val hasLoaded: Boolean = false,
    val timeline: TournamentTimelineUiModel = TournamentTimelineUiModel(),
) : UiState {
    /**
     * Before any load, hasLoaded is false, so this stays false.
     */
    val isEmpty: Boolean
        get() = hasLoaded && !isLoading && error == null && timeline.groups.isEmpty()
}
