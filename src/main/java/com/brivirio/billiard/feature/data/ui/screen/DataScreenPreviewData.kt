package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.data.ui.vm.DataTab
import com.brivirio.billiard.feature.data.ui.vm.DataUiState
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

/**
 * 数据页预览用结构一致状态。
 */
internal object DataScreenPreviewData {
    /**
     * Newest season first. SelectedSeason must be one of these values for a consistent preview.
     */
    val availableSeasons = listOf(2026, 2025, 2024)
    const val SelectedSeason = 2026

    fun rankingState(): DataUiState {
        val rankings = listOf(
            previewRankingItem(rank = 1, playerName = "郑宇伯"),
            previewRankingItem(rank = 2, playerName = "楚秉杰"),
            previewRankingItem(rank = 3, playerName = "赵汝亮"),
            previewRankingItem(rank = 4, playerName = "雷小兵"),
        )
        // Page 1 is loaded, totalItems matches the four items, and the initial load is finished,
        // so the list reads as fully loaded.
        return DataUiState(
            selectedTab = DataTab.Ranking89,
            selectedSeason = SelectedSeason,
            availableSeasons = AvailableSeasons,
            ranking = PagedListUiState(
                items = rankings,
                loadedPage = 1,
                totalItems = 4L,
                initialLoadFinished = true,
            ),
        )
    }

    private fun previewRankingItem(
        rank: Int,
        playerName: String,
    ): SeasonRankingUiItem {
        // Ids are built from rank. For example, rank 3 gives preview_rank_3 and preview_player_3,
        // so each row keeps a unique key.
        return SeasonRankingUiItem(
            id = "preview_rank_$rank",
            rank = rank,
            playerId = "preview_player_$rank",
            playerName = playerName,
            countryName = "",
            winRate = "76%",
            prizeAmount = 15789,
            prizeCount = 186,
            firstPlaceCount = 142,
            secondPlaceCount = 62,
            thirdPlaceCount = 30,
        )
    }
}
