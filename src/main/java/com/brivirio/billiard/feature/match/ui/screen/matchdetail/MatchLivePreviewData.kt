/*
 * Fixed sample data for the match detail screen: one live semifinal with two players, a short
 * progress stat list, three timeline events and one PagedListUiState for each timeline display
 * state. Each function builds fresh objects on every call, so callers get equal but separate
 * values.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.data.repository.MatchPlayerProfile
import com.brivirio.billiard.core.data.repository.MatchProgressStat
import com.brivirio.billiard.core.data.repository.MatchProgressStatType
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.paging.PagedListUiState

internal object MatchLivePreviewData {
    /**
     * Status and stats can be overridden to show other match states with the same players and
     * title; content and schedule text stay empty.
     */
    fun detail(
        status: MatchStatus = MatchStatus.Live,
        progressStats: List<MatchProgressStat> = defaultProgressStats(),
    ): MatchDetail =
        MatchDetail(
            id = "preview-match-live",
            title = "2026中式八球全国锦标赛 · 半决赛",
            content = "",
            scheduleText = "",
            status = status,
            leftPlayer = MatchPlayerProfile(
                playerId = "left",
                name = "张明远",
                shortName = "ZHANG MY",
            ),
            rightPlayer = MatchPlayerProfile(
                playerId = "right",
                name = "李建国",
                shortName = "LI JG",
            ),
            progressStats = progressStats,
        )

    /**
     * One stat with zero on both sides and one with uneven values, so both the even and the uneven
     * case appear.
     */
    fun defaultProgressStats(): List<MatchProgressStat> = listOf(
        MatchProgressStat(MatchProgressStatType.BreakAndRun, 0, 0),
        MatchProgressStat(MatchProgressStatType.RunOut, 2, 4),
    )

    /**
     * Events are ordered newest first by their time text, 19:32 down to 19:20.
     */
    fun timelineEvents(): List<MatchLiveEvent> = listOf(
        MatchLiveEvent(
            id = "event-1",
            time = "19:32",
            title = "张明远 单杆清台",
            description = "连续打进 5 颗球，比分反超",
        ),
        MatchLiveEvent(
            id = "event-2",
            time = "19:28",
            title = "李建国 大金牌",
            description = "开球后一杆制胜",
        ),
        MatchLiveEvent(
            id = "event-3",
            time = "19:20",
            title = "比赛开始",
            description = "裁判宣布比赛正式开始",
        ),
    )

    /**
     * Total equals the three items on page 1, so the list counts as complete.
     */
    fun filledTimeline(): PagedListUiState<MatchLiveEvent> = PagedListUiState(
        items = timelineEvents(),
        pageNum = 1,
        total = timelineEvents().size.toLong(),
    )

    /**
     * Only the initial-loading flag is set; there are no items yet.
     */
    fun loadingTimeline(): PagedListUiState<MatchLiveEvent> = PagedListUiState(isInitialLoading = true)

    /**
     * Network error on the first load, with no items.
     */
    fun errorTimeline(): PagedListUiState<MatchLiveEvent> = PagedListUiState(initialError = AppError.Network)

    /**
     * All defaults: no items, no loading and no error, which is the empty case.
     */
    fun emptyTimeline(): PagedListUiState<MatchLiveEvent> = PagedListUiState()

    /**
     * Three items shown against a total of six, so more pages remain while the next one is
     * loading.
     */
    fun loadingMoreTimeline(): PagedListUiState<MatchLiveEvent> = PagedListUiState(
        items = timelineEvents(),
        isLoadingMore = true,
        pageNum = 1,
        total = 6L,
    )
}
