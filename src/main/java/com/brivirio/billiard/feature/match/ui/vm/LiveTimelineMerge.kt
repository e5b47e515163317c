package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.data.repository.MatchLiveEvent

internal class LiveTimelineMerge(
    private val receiver: MatchDetailViewModel
) : Function2<List<MatchLiveEvent>, List<MatchLiveEvent>, List<MatchLiveEvent>> {
    /**
     * p1 is the existing list and p2 the incoming page, in the order the paging controller passes
     * them. Reversing them would swap the roles of existing and incoming in the merge.
     */
    override fun invoke(
        p1: List<MatchLiveEvent>,
        p2: List<MatchLiveEvent>
    ): List<MatchLiveEvent> = receiver.mergeLiveTimelineEvents(
        existing = p1,
        incoming = p2
    )
}
