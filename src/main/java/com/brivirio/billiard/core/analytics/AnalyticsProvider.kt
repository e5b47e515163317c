/*
 * Holds the process-wide tracker, which is a no-op until install swaps another one in; @Volatile
 * makes the swap visible to other threads.
 */
package com.brivirio.billiard.core.analytics

object AnalyticsProvider {
    @Volatile
    var tracker: AnalyticsTracker = NoOpAnalyticsTracker
        private set

    fun install(tracker: AnalyticsTracker) {
        this.tracker = tracker
    }
}
