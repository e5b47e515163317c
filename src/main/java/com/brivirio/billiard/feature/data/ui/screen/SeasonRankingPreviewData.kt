/*
 * Supplies fixed sample data for previewing the season ranking screen: six ranked players, the
 * 2026 season and three groups. state wraps a ranking page into a DataUiState on the ranking tab
 * and puts it in the field that matches the requested ranking type.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.data.ui.vm.DataTab
import com.brivirio.billiard.feature.data.ui.vm.DataUiState
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupListUiState
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupUi
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

internal object SeasonRankingPreviewData {
    /**
     * This is also the first entry of AvailableSeasons, so the selection is one of the offered
     * seasons.
     */
    const val SelectedSeason = 2026
    /**
     * This must match an id in groups for the selected group to resolve.
     */
    const val SelectedGroupId = "group_men"

    val AvailableSeasons = listOf(2026, 2025, 2024)
    val groups = listOf(
        RankingGroupUi("group_all", "全部组别"),
        RankingGroupUi("group_men", "男子组"),
        RankingGroupUi("group_women", "女子组")
    )

    /**
     * Each call builds a fresh list of ranks 1 to 6 as page 1, with stats taken from rankingItem.
     */
    fun filledRankings(): PagedListUiState<SeasonRankingUiItem> {
        return PagedListUiState(
            items = listOf(
                rankingItem(rank = 1, playerName = "选手甲"),
                rankingItem(rank = 2, playerName = "选手乙"),
                rankingItem(rank = 3, playerName = "选手丙"),
                rankingItem(rank = 4, playerName = "选手丁"),
                rankingItem(rank = 5, playerName = "选手戊"),
                rankingItem(rank = 6, playerName = "选手己")
            ),
            pageNum = 1
        )
    }

    /**
     * Holds the same six items and page as filledRankings, but flagged as loading more.
     */
    fun loadingMoreRankings(): PagedListUiState<SeasonRankingUiItem> {
        return PagedListUiState(
            items = filledRankings().items,
            isLoadingMore = true,
            pageNum = 1
        )
    }

    fun state(
        type: SeasonRankingType,
        rankings: PagedListUiState<SeasonRankingUiItem>
    ): DataUiState {
        // Every ranking type gets the same three groups. selectedGroupIds has an entry only for
        // the requested type, so the other types have no selected group.
        val base = DataUiState(
            selectedTab = DataTab.Ranking89,
            selectedRankingType = type,
            selectedSeason = SelectedSeason,
            availableSeasons = AvailableSeasons,
            groupLists = SeasonRankingType.entries.associateWith {
                RankingGroupListUiState(
                    groups = groups
                )
            },
            selectedGroupIds = mapOf(type to SelectedGroupId)
        )
        // Only the list for the requested type is replaced; the other two ranking fields keep
        // DataUiState's defaults.
        return when (type) {
            SeasonRankingType.ChineseEightBall -> base.copy(eightBallRankings = rankings)
            SeasonRankingType.ChineseNineBall -> base.copy(nineBallRankings = rankings)
            SeasonRankingType.Other -> base.copy(otherRankings = rankings)
        }
    }

    /**
     * Stats fall linearly with rank. For example, rank 2 gives 78%, score 15515, 180 clearances, 138
     * table clears, 60 big gold and 28 small gold.
     */
    fun rankingItem(rank: Int, playerName: String): SeasonRankingUiItem {
        // Rank 6 gives 74%, a score of 15789 - 822 = 14967, 168 clearances, 130 table clears, 56
        // big gold and 24 small gold. The ids embed the rank.
        return SeasonRankingUiItem(
            id = "preview_rank_$rank",
            rank = rank,
            playerId = "preview_player_$rank",
            playerName = playerName,
            avatarUrl = "",
            winRate = "${80 - rank}%",
            score = 15789 - rank * 137,
            clearanceCount = 186 - rank * 3,
            tableClearCount = 142 - rank * 2,
            bigGold = 62 - rank,
            smallGold = 30 - rank
        )
    }
}
