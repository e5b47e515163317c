package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.data.repository.MatchLiveEvent

private class MatchDetailViewModelLiveTimelineMerger(
    private val receiver: MatchDetailViewModel
) : Function2<List<MatchLiveEvent>, List<MatchLiveEvent>, List<MatchLiveEvent>> {
    /**
     * p1 is the latest list and p2 the existing one. Reversing them would swap the roles of latest
     * and existing in the merge.
     */
    override fun invoke(
        p1: List<MatchLiveEvent>,
        p2: List<MatchLiveEvent>
    ): List<MatchLiveEvent> = receiver.mergeLiveTimelineEvents(
        latest = p1,
        existing = p2
    )
}
