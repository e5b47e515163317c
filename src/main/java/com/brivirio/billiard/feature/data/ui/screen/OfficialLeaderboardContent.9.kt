package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.runtime.MutableIntState
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent

// Small private helpers that read an integer state and forward ranking
// requests as UI events.

private fun readIntState(state: MutableIntState): Int = state.intValue

/**
 * The ranking type travels in the event, so one handler serves every ranking list.
 */
private fun loadMoreRankingsAction(
    onEvent: (DataUiEvent) -> Unit,
    type: SeasonRankingType,
) = onEvent(DataUiEvent.LoadMoreRankings(type))

/**
 * Kept apart from the load-more retry, so the handler can tell a failed initial load from a failed
 * page by event type.
 */
private fun retryInitialRankingsAction(
    onEvent: (DataUiEvent) -> Unit,
    type: SeasonRankingType,
) = onEvent(DataUiEvent.RetryInitialRankings(type))

private fun retryLoadMoreRankingsAction(
    onEvent: (DataUiEvent) -> Unit,
    type: SeasonRankingType,
) = onEvent(DataUiEvent.RetryLoadMoreRankings(type))
