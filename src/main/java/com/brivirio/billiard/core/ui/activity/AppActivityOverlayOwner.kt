package com.brivirio.billiard.core.ui.activity

/**
 * Optional provider for [AppActivityOverlay]. Application implements this and returns the overlay,
 * or null when there is none.
 */
interface AppActivityOverlayOwner {
    /**
     * Read lazily, once per activity. Null selects NoOpAppActivityOverlay.
     */
    val appActivityOverlay: AppActivityOverlay?
}
