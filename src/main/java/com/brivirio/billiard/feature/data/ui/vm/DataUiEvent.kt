/*
 * User and lifecycle inputs to the data screen, grouped into selections, menu and navigation
 * clicks, and ranking-list commands. The load-more, retry, refresh and group-reload events each
 * carry a SeasonRankingType, so each names the ranking list it acts on.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface DataUiEvent : UiEvent {
    data class SelectTab(val tab: DataTab) : DataUiEvent
    data class SelectSeason(val season: Int) : DataUiEvent
    data class SelectGroup(val groupId: String) : DataUiEvent
    /**
     * Carries the group id alongside the type, so both selections arrive together in one event.
     */
    data class SelectRankingType(
        val type: SeasonRankingType,
        val groupId: String
    ) : DataUiEvent

    data class GroupMenuExpandedChange(val expanded: Boolean) : DataUiEvent
    data object SearchClicked : DataUiEvent
    data class PlayerClicked(val playerId: String) : DataUiEvent

    data class LoadMoreRankings(val type: SeasonRankingType) : DataUiEvent
    data class RetryInitialRankings(val type: SeasonRankingType) : DataUiEvent
    data class RetryLoadMoreRankings(val type: SeasonRankingType) : DataUiEvent
    data class RefreshRankings(val type: SeasonRankingType) : DataUiEvent
    data class RetryLoadGroups(val type: SeasonRankingType) : DataUiEvent
    data object Enter : DataUiEvent

    data class HighlightSeason(val season: Int) : DataUiEvent
}
