package com.brivirio.billiard.core.media

/** Desired feed entry for a single player slot. */
data class FeedSlotSpec(
    val tabKey: String,
    val page: Int,
    val contentId: String,
    val url: String,
    val coverUrl: String = "",
    val kind: FeedSlotKind,
)
