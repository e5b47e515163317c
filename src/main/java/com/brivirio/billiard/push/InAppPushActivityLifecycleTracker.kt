/*
 * Activity callbacks feed two sets. The started set decides foreground and background, and the
 * resumed set, kept in order, decides the host. An empty started set is read as background, so
 * each activity's onStarted must come before its onStopped. When the last activity stops during a
 * configuration change, a deferred check goes through the injected scheduler, and any later
 * onStarted cancels it.
 */
package com.brivirio.billiard.push

/**
 * Tracks started and resumed activities to report foreground/background transitions and the
 * current host. When the last activity stops for a configuration change, the background
 * callback is deferred until the scheduled check confirms no replacement has started.
 */
internal class InAppPushActivityLifecycleTracker<T : Any>(
    private val onForeground: () -> Unit,
    private val onBackground: () -> Unit,
    private val onHostChanged: (T?) -> Unit,
    private val scheduleConfigurationBackground: (() -> Unit) -> PendingConfigurationBackground,
) {
    private var activeHost: T? = null
    /**
     * Insertion order matters here. onResumed removes and then re-adds an activity, so the last
     * element is always the most recently resumed one, and it becomes the host when the current
     * host pauses or stops.
     */
    private val resumedActivities = LinkedHashSet<T>()
    private val startedActivities = mutableSetOf<T>()
    /**
     * True from a configuration-change stop of the last activity until the next start, so the
     * replacement activity's onStarted does not fire onForeground a second time.
     */
    private var awaitingConfigurationReplacement = false
    private var pendingConfigurationBackground: PendingConfigurationBackground? = null

    fun onStarted(activity: T) {
        val wasInBackground = startedActivities.isEmpty()
        startedActivities += activity
        if (wasInBackground && !awaitingConfigurationReplacement) onForeground()
        cancelPendingConfigurationBackground()
        awaitingConfigurationReplacement = false
    }

    fun onResumed(activity: T) {
        resumedActivities -= activity
        resumedActivities += activity
        updateActiveHost(activity)
    }

    fun onPaused(activity: T) {
        resumedActivities -= activity
        if (activeHost === activity) updateActiveHost(resumedActivities.lastOrNull())
    }

    fun onStopped(activity: T, isChangingConfigurations: Boolean) {
        startedActivities -= activity
        resumedActivities -= activity
        if (activeHost === activity) updateActiveHost(resumedActivities.lastOrNull())
        if (startedActivities.isNotEmpty()) return
        if (isChangingConfigurations) {
            awaitingConfigurationReplacement = true
            pendingConfigurationBackground = scheduleConfigurationBackground {
                // Both conditions are checked again in case a start arrived between scheduling and
                // running; if the check fails, nothing is reported.
                if (awaitingConfigurationReplacement && startedActivities.isEmpty()) {
                    awaitingConfigurationReplacement = false
                    pendingConfigurationBackground = null
                    onBackground()
                }
            }
            return
        }
        cancelPendingConfigurationBackground()
        awaitingConfigurationReplacement = false
        onBackground()
    }

    private fun updateActiveHost(host: T?) {
        // The identity check keeps onHostChanged from firing again for the same host, for example
        // when an activity that is not the host pauses.
        if (activeHost === host) return
        activeHost = host
        onHostChanged(host)
    }

    private fun cancelPendingConfigurationBackground() {
        pendingConfigurationBackground?.cancel()
        pendingConfigurationBackground = null
    }
}
