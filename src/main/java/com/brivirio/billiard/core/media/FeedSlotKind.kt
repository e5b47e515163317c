package com.brivirio.billiard.core.media

/** Role of a feed player slot. */
enum class FeedSlotKind {
    /** Slot for a tab's category entry. */
    CATEGORY,

    /** Slot for a vertical neighbor on the active tab. */
    VERTICAL,
}
