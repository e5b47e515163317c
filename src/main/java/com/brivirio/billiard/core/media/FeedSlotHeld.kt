package com.brivirio.billiard.core.media

/** A slot-token currently attached to some content (reused if that content stays visible). */
data class FeedSlotHeld(
    val token: Int,
    val tabKey: String,
    val page: Int,
    val contentId: String,
    val url: String,
    val kind: FeedSlotKind,
)
