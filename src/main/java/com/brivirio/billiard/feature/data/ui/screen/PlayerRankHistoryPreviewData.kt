package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.PlayerHistoryRankGroup
import com.brivirio.billiard.core.data.repository.PlayerHistoryRankItem
import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryUiState

/**
 * Fixed states for previewing the rank-history screen without loading data.
 */
internal object PlayerRankHistoryPreviewData {
    /**
     * Two leagues share group "g_open", and the first league holds two groups, so the preview
     * shows both multi-row and single-row sections.
     */
    fun filledState(): PlayerRankHistoryUiState = PlayerRankHistoryUiState(
        playerId = "player_pk_1",
        playerName = "张三",
        avatarUrl = "",
        availableYears = listOf(2026, 2025, 2024),
        selectedYear = 2026,
        leagueSections = listOf(
            PlayerHistoryRankGroup(
                leagueName = "CHINESE_EIGHT_BALL",
                leagueCnName = "中式八球",
                ranks = listOf(
                    PlayerHistoryRankItem(
                        groupId = "g_women",
                        groupCnName = "女子组",
                        rankScore = 26
                    ),
                    PlayerHistoryRankItem(
                        groupId = "g_open",
                        groupCnName = "公开组",
                        rankScore = 3
                    )
                )
            ),
            PlayerHistoryRankGroup(
                leagueName = "CHINESE_NINE_BALL",
                leagueCnName = "中式九球",
                ranks = listOf(
                    PlayerHistoryRankItem(
                        groupId = "g_open",
                        groupCnName = "公开组",
                        rankScore = 26
                    )
                )
            )
        ),
        canLoadMore = true
    )

    /**
     * Same player and years as filledState, but with no sections, to preview the empty layout.
     * canLoadMore stays true.
     */
    fun emptyState(): PlayerRankHistoryUiState = PlayerRankHistoryUiState(
        playerId = "player_pk_1",
        playerName = "张三",
        avatarUrl = "",
        availableYears = listOf(2026, 2025, 2024),
        selectedYear = 2026,
        leagueSections = emptyList(),
        canLoadMore = true
    )
}
