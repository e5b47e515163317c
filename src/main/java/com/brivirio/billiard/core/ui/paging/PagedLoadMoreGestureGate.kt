/*
 * Decides on each scroll check whether to load the next page. It returns true at most once per
 * scroll gesture, for example true, false, false across three checks past the threshold in one
 * drag.
 */
package com.brivirio.billiard.core.ui.paging

/**
 * 以“单次滚动手势最多触发一次”为不变量，避免底部列表在手势中无限追加下一页。
 */
class PagedLoadMoreGestureGate {
    private var requestedDuringCurrentGesture = false

    fun shouldLoad(
        isScrollInProgress: Boolean,
        reachedThreshold: Boolean,
        enabled: Boolean = true,
    ): Boolean {
        // Scrolling has stopped, so the flag is cleared and the next gesture can load again.
        if (!isScrollInProgress) {
            requestedDuringCurrentGesture = false
            return false
        }

        if (!enabled || !reachedThreshold || requestedDuringCurrentGesture) {
            return false
        }

        requestedDuringCurrentGesture = true
        return true
    }
}
