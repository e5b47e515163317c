/*
 * Holds the immutable state of a player profile screen, split into sections for profile and
 * honors, the selected tab, the current match, paged news, yearly schedule and per-game-type
 * stats, each with its own loading and error fields. Schedule pages are cached in one map keyed by
 * schedulePageCacheKey(selectedYear, schedulePlayerName), so switching year or name reads a
 * different entry.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.data.repository.PlayerGameStats
import com.brivirio.billiard.core.data.repository.PlayerProfile
import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.core.ui.paging.PagedListUiState

/**
 * Only playerId, availableYears and selectedYear lack defaults, so each construction must supply
 * them. When selectedYear moves to a year with no cached entry, schedulePage returns a new empty
 * page of size 10, not the earlier year's list.
 */
data class PlayerProfileUiState(
    val playerId: String,

    val profileLoading: Boolean = false,
    val profile: PlayerProfile? = null,
    val honorItems: List<PlayerHonorUiItem> = emptyList(),
    val profileError: AppError? = null,
    val followSubmitting: Boolean = false,

    val selectedTab: PlayerProfileTab = PlayerProfileTab.Dynamics,

    val currentMatchLoading: Boolean = false,
    val currentMatch: MatchSummary? = null,
    val currentMatchError: AppError? = null,

    val newsPage: PagedListUiState<PlayerNewsUi> = PagedListUiState(pageSize = 10),
    val showDynamicsTab: Boolean = true,

    val availableYears: List<Int>,
    val selectedYear: Int,
    val yearMenuExpanded: Boolean = false,
    val schedulePlayerName: String = "",
    val schedulePages: Map<String, PagedListUiState<PlayerScheduleMonthUi>> = emptyMap(),

    val statsLoading: Boolean = false,
    val statsLoaded: Boolean = false,
    val stats: PlayerGameStats? = null,
    val statsError: AppError? = null,
    val selectedGameType: PlayerGameType = PlayerGameType.ChineseEightBall,
) : UiState {

    /** 用于 Composable 渲染：根据当前选中年份返回对应的日程列表 */
    val schedulePage: PagedListUiState<PlayerScheduleMonthUi>
        get() = schedulePages[schedulePageCacheKey(selectedYear, schedulePlayerName)]
            ?: PagedListUiState(pageSize = 10)
}
