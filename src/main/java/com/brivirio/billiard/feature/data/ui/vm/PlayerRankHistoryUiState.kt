/*
 * Holds the player rank history screen state: the fixed player identity, the year choices and
 * current selection, and the loaded groups with their loading and error flags.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.PlayerHistoryRankGroup
import com.brivirio.billiard.core.ui.mvi.UiState

data class PlayerRankHistoryUiState(
    val playerId: String,
    val playerName: String,
    val avatarUrl: String,
    val availableYears: List<Int>,
    val selectedYear: Int,
    val groups: List<PlayerHistoryRankGroup> = emptyList(),
    val loading: Boolean = false,
    val error: AppError? = null,
    val hasLoaded: Boolean = false
) : UiState {
    /**
     * True only after a finished load with no error that returned no groups, so the empty default
     * list before any load does not count as empty.
     */
    val isEmptySuccess: Boolean
        get() = hasLoaded && !loading && error == null && groups.isEmpty()
}
