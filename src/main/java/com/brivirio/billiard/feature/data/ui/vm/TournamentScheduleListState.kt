/*
 * Holds the schedule list screen state: date sections, expanded group keys, and separate loading,
 * error and end-reached flags for the first load and for paging earlier and later.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

/** 赛程列表状态。 */
data class TournamentScheduleListState(
    val sections: List<TournamentScheduleSectionUiModel> = emptyList(),
    val expandedGroupKeys: Set<String> = emptySet(),
    val isInitialLoading: Boolean = false,
    val initialError: AppError? = null,
    val hasLoaded: Boolean = false,
    val isLoadingEarlier: Boolean = false,
    val earlierError: AppError? = null,
    val isEarlierEndReached: Boolean = false,
    val isLoadingLater: Boolean = false,
    val laterError: AppError? = null,
    val isLaterEndReached: Boolean = false
) : UiState {
    /**
     * Stays false before the first load, while it is loading, and after an error.
     */
    val isEmptySuccess: Boolean
        get() = hasLoaded && !isInitialLoading && initialError == null && sections.isEmpty()
}
