package com.brivirio.billiard.core.media

/** Result of [FeedSlotPlanner.plan] — who keeps / recreates / is released. */
data class FeedSlotPlan(
    /** (slotToken, spec) for slots that should keep their current content. */
    val keep: List<Pair<Int, FeedSlotSpec>>,
    /** Specs that need a brand-new slot because no held token could be reused. */
    val create: List<FeedSlotSpec>,
    /** Slot tokens that are orphaned and should be released. */
    val release: List<Int>,
)
