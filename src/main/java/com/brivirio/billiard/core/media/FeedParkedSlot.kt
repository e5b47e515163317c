package com.brivirio.billiard.core.media

import android.os.SystemClock
import com.tencent.rtmp.TXVodPlayer

/** Parked card — keeps its prepared player and playback progress. */
data class FeedParkedSlot(
    val contentId: String,
    val url: String,
    val player: TXVodPlayer,
    val progressMs: Long,
    val parkedAtElapsedMs: Long = SystemClock.elapsedRealtime(),
)
