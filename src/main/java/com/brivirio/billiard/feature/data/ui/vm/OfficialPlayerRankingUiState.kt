package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.LeaderboardEntry
import com.brivirio.billiard.core.ui.mvi.UiState

/** 官方球员积分榜页状态，只投影球员排行展示数据。 */
data class OfficialPlayerRankingUiState(
    val players: List<LeaderboardEntry.Player> = emptyList(),
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val hasLoaded: Boolean = false,
) : UiState {
    /** 判断首次加载是否成功返回了空数据，而不是仍处于加载或失败状态。 */
    val isEmptySuccess: Boolean
        get() = hasLoaded && !isLoading && error == null && players.isEmpty()
}
