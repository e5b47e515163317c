/*
 * Builds a DataUiState for previews with the same shape as real state: the Ranking89 tab selected,
 * season 2026 chosen from three available seasons, and four rows in the eight-ball ranking list.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.data.ui.vm.DataTab
import com.brivirio.billiard.feature.data.ui.vm.DataUiState
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

/**
 * 数据页预览用结构一致状态。
 */
internal object DataScreenPreviewData {
    val availableSeasons = listOf(2026, 2025, 2024)
    const val SelectedSeason = 2026

    /**
     * Each call builds a new state; ranks 1 to 4 give ids preview_rank_1 to preview_rank_4 and
     * matching player ids, so rows have distinct keys.
     */
    fun rankingState(): DataUiState {
        val rankings = listOf(
            previewRankingItem(rank = 1, playerName = "郑宇伯"),
            previewRankingItem(rank = 2, playerName = "楚秉杰"),
            previewRankingItem(rank = 3, playerName = "赵汝亮"),
            previewRankingItem(rank = 4, playerName = "雷小兵"),
        )
        // Page 1 is loaded and total matches the four items, so the list reads as fully loaded.
        return DataUiState(
            selectedTab = DataTab.Ranking89,
            selectedSeason = SelectedSeason,
            availableSeasons = availableSeasons,
            eightBallRankings = PagedListUiState(
                items = rankings,
                pageNum = 1,
                total = 4L,
                isEndReached = true,
            ),
        )
    }

    /**
     * Only rank and name vary; every row shares an empty avatar URL, a 76% win rate and the same
     * counts, so rows differ only by position and name.
     */
    private fun previewRankingItem(
        rank: Int,
        playerName: String,
    ): SeasonRankingUiItem {
        return SeasonRankingUiItem(
            id = "preview_rank_$rank",
            rank = rank,
            playerId = "preview_player_$rank",
            playerName = playerName,
            avatarUrl = "",
            winRate = "76%",
            score = 15789,
            clearanceCount = 186,
            tableClearCount = 142,
            bigGold = 62,
            smallGold = 30,
        )
    }
}
