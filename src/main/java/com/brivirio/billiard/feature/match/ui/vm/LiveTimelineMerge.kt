package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.data.repository.MatchLiveEvent

internal class LiveTimelineMerge(
    private val receiver: MatchDetailViewModel
) : Function2<List<MatchLiveEvent>, List<MatchLiveEvent>, List<MatchLiveEvent>> {
    /**
     * The list held comes first and the new page second, in the order the paging controller passes
     * them. Reversing them would swap the roles of existing and incoming in the merge.
     */
    override fun invoke(
        existing: List<MatchLiveEvent>,
        incoming: List<MatchLiveEvent>
    ): List<MatchLiveEvent> = receiver.mergeLiveTimelineEvents(
        existing = existing,
        incoming = incoming
    )
}
