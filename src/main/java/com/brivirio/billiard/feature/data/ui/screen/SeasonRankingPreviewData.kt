package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.data.ui.vm.DataTab
import com.brivirio.billiard.feature.data.ui.vm.DataUiState
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupListUiState
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupUi
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

internal object SeasonRankingPreviewData {
    const val SelectedSeason = 2026
    /**
     * This must match an id in Groups for the selected group to resolve.
     */
    const val SelectedGroupId = "group_men"

    val AvailableSeasons = listOf(2026, 2025, 2024)
    val groups = listOf(
        RankingGroupUi("group_all", "全部组别"),
        RankingGroupUi("group_men", "男子组"),
        RankingGroupUi("group_women", "女子组")
    )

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
            hasLoaded = true,
            nextPage = 1,
            loadedVersion = 6L
        )
    }

    /**
     * Reuses the filled items but sets isLoadingMore, so loading more can be shown over existing
     * rows.
     */
    fun loadingMoreRankings(): PagedListUiState<SeasonRankingUiItem> {
        return PagedListUiState(
            items = filledRankings().items,
            isLoadingMore = true,
            nextPage = 1,
            loadedVersion = 40L
        )
    }

    fun state(
        type: SeasonRankingType,
        rankings: PagedListUiState<SeasonRankingUiItem>
    ): DataUiState {
        val base = DataUiState(
            selectedTab = DataTab.Ranking89,
            selectedRankingType = type,
            selectedSeason = SelectedSeason,
            availableSeasons = AvailableSeasons,
            rankingGroupListStates = SeasonRankingType.entries.associateWith {
                RankingGroupListUiState(
                    groups = Groups
                )
            },
            selectedRankingGroupIds = mapOf(type to SelectedGroupId)
        )
        // Only the list field for this type receives rankings. The other two keep their
        // DataUiState defaults.
        return when (type) {
            SeasonRankingType.ChineseEightBall -> base.copy(rankings89 = rankings)
            SeasonRankingType.ChineseNineBall -> base.copy(rankings9 = rankings)
            SeasonRankingType.Other -> base.copy(otherRankings = rankings)
        }
    }

    /**
     * Stats fall linearly with rank. For example, rank 2 gives 78%, 15515 points, score 180, 138
     * participations, 60 wins and 28 losses.
     */
    fun rankingItem(rank: Int, playerName: String): SeasonRankingUiItem {
        return SeasonRankingUiItem(
            id = "preview_rank_$rank",
            rank = rank,
            playerId = "preview_player_$rank",
            playerName = playerName,
            avatarUrl = "",
            winRate = "${80 - rank}%",
            ladderPoints = 15789 - rank * 137,
            seasonScore = 186 - rank * 3,
            participations = 142 - rank * 2,
            wins = 62 - rank,
            losses = 30 - rank
        )
    }
}
