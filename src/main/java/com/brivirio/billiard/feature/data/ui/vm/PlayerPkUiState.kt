/*
 * Holds everything the PK tab renders: the chosen game type, the left and right players with their
 * stats, and separate loading and error flags for the page, the stats and the opponent picker, so
 * each area can load or fail on its own. The ViewModel replaces it only through copy.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.PlayerGameStats
import com.brivirio.billiard.core.data.repository.PlayerListItem
import com.brivirio.billiard.core.ui.mvi.UiState

/** 对战记录 PK tab 专属 UI 状态；不持有 ViewModel、Repository 或 BaseUrl。*/
data class PlayerPkUiState(
    val selectedGameType: PlayerGameType = PlayerGameType.ChineseEightBall,
    val leftPlayer: PlayerPkSideUi? = null,
    val rightPlayer: PlayerPkSideUi? = null,
    val leftStats: PlayerGameStats? = null,
    val rightStats: PlayerGameStats? = null,
    val pageLoading: Boolean = false,
    val pageError: AppError? = null,
    val statsLoading: Boolean = false,
    val statsError: AppError? = null,
    val pickerVisible: Boolean = false,
    val pickerSide: PlayerPkSide = PlayerPkSide.Right,
    val pickerKeyword: String = "",
    val pickerItems: List<PlayerListItem> = emptyList(),
    val pickerLoading: Boolean = false,
    val pickerError: AppError? = null,
    val hasLoadedOnce: Boolean = false,
) : UiState {
    /**
     * True once the first page load has ended without an error but at least one side is still
     * empty.
     */
    val isEmptySuccess: Boolean
        get() = hasLoadedOnce && !pageLoading && pageError == null && (leftPlayer == null || rightPlayer == null)
}
