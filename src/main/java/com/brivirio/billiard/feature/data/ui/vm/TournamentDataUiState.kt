/*
 * Snapshot of the screen: its args, the tabs on offer, the selected tab and two independent paged
 * lists.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.core.ui.paging.PagedListUiState

data class TournamentDataUiState(
    val args: TournamentDataArgs,
    val availableTabs: List<TournamentTabUiModel> = emptyList(),
    val selectedTab: TournamentDataTab = TournamentDataTab.Schedule,
    val playerRankingsState: PagedListUiState<TournamentPlayerRankingUiModel> = PagedListUiState(pageSize = 20),
    val historyState: PagedListUiState<TournamentHistoryEventUiModel> = PagedListUiState(pageSize = 10),
) : UiState
