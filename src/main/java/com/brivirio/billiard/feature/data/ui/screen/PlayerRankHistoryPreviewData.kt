/*
 * Builds fixed rank-history UI states for previews. The filled state has two game-type groups, and
 * the empty state has none. Both use the same player, year list and selected year, and both are
 * marked loaded. Each call constructs a new state object, so previews never share an instance.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.PlayerHistoryRankGroup
import com.brivirio.billiard.core.data.repository.PlayerHistoryRankItem
import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryUiState

internal object PlayerRankHistoryPreviewData {
    /**
     * One group holds two ranked event groups and the other holds one. The event group id g_open
     * appears under both game types, so a preview shows the same id in two sections. selectedYear
     * 2026 is the first entry of availableYears.
     */
    fun filledState(): PlayerRankHistoryUiState = PlayerRankHistoryUiState(
        playerId = "player_pk_1",
        playerName = "张三",
        avatarUrl = "",
        availableYears = listOf(2026, 2025, 2024),
        selectedYear = 2026,
        groups = listOf(
            PlayerHistoryRankGroup(
                gameType = "CHINESE_EIGHT_BALL",
                gameTypeName = "中式八球",
                rankItems = listOf(
                    PlayerHistoryRankItem(
                        eventGroupId = "g_women",
                        eventGroupName = "女子组",
                        rankNo = 26
                    ),
                    PlayerHistoryRankItem(
                        eventGroupId = "g_open",
                        eventGroupName = "公开组",
                        rankNo = 3
                    )
                )
            ),
            PlayerHistoryRankGroup(
                gameType = "CHINESE_NINE_BALL",
                gameTypeName = "中式九球",
                rankItems = listOf(
                    PlayerHistoryRankItem(
                        eventGroupId = "g_open",
                        eventGroupName = "公开组",
                        rankNo = 26
                    )
                )
            )
        ),
        hasLoaded = true
    )

    /**
     * Same player and years as filledState, but with no sections, to preview the empty layout.
     * hasLoaded stays true.
     */
    fun emptyState(): PlayerRankHistoryUiState = PlayerRankHistoryUiState(
        playerId = "player_pk_1",
        playerName = "张三",
        avatarUrl = "",
        availableYears = listOf(2026, 2025, 2024),
        selectedYear = 2026,
        groups = emptyList(),
        hasLoaded = true
    )
}
