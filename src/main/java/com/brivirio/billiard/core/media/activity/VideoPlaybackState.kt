package com.brivirio.billiard.core.media.activity

/** Hand-off between a page's player and the fullscreen page: position (ms), rate, and whether it came back from fullscreen. */
object VideoPlaybackState {
    @Volatile var fromFullscreen: Boolean = false
    @Volatile var lastPosition: Long = 0L
    @Volatile var playbackRate: Float = 1f
}
