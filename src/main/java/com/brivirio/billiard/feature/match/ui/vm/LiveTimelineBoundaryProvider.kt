/*
 * Forwards each live-timeline paging state to the view model through a plain function type and
 * adds no logic of its own.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.ui.paging.PagedListUiState

internal class LiveTimelineBoundaryProvider(
    private val receiver: MatchDetailViewModel
) : Function1<PagedListUiState<MatchLiveEvent>, Unit> {
    override fun invoke(state: PagedListUiState<MatchLiveEvent>) {
        receiver.applyLiveTimelinePagingState(state)
    }
}
