/*
 * Immutable state for the data screen, holding the selected tab, ranking type and season, plus
 * per-type group lists, group selections and three paged ranking lists. The accessor methods turn
 * a ranking type into its paged list, group list or selected group id, and fill in a default when
 * a map has no entry.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.core.ui.paging.PagedListUiState

/**
 * The availableSeasons default is built from selectedSeason, so in 2026 it becomes 2026, 2025,
 * 2024.
 */
data class DataUiState(
    val selectedTab: DataTab = DataTab.Tournament,
    val selectedRankingType: SeasonRankingType = SeasonRankingType.ChineseEightBall,
    val selectedSeason: Int = currentCalendarYear(),
    val availableSeasons: List<Int> = buildAvailableYears(selectedSeason),
    val groupMenuExpanded: Boolean = false,
    val groupLists: Map<SeasonRankingType, RankingGroupListUiState> = emptyMap(),
    val selectedGroupIds: Map<SeasonRankingType, String> = emptyMap(),
    val eightBallRankings: PagedListUiState<SeasonRankingUiItem> = rankingListState(),
    val nineBallRankings: PagedListUiState<SeasonRankingUiItem> = rankingListState(),
    val otherRankings: PagedListUiState<SeasonRankingUiItem> = rankingListState()
) : UiState {
    /**
     * The exhaustive when means any new SeasonRankingType fails to compile until it gets a list
     * here.
     */
    fun rankingsFor(type: SeasonRankingType): PagedListUiState<SeasonRankingUiItem> {
        return when (type) {
            SeasonRankingType.ChineseEightBall -> eightBallRankings
            SeasonRankingType.ChineseNineBall -> nineBallRankings
            SeasonRankingType.Other -> otherRankings
        }
    }

    fun groupListFor(type: SeasonRankingType): RankingGroupListUiState {
        // A missing entry returns a new default state that is not stored back into the map.
        return groupLists[type] ?: RankingGroupListUiState()
    }

    fun selectedGroupIdFor(type: SeasonRankingType): String {
        // No selection for the type yields an empty string.
        return selectedGroupIds[type].orEmpty()
    }
}
