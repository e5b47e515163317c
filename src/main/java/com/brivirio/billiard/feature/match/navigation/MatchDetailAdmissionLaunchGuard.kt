/*
 * Process-wide flag that lets one admission launch hold it until release() clears it.
 */
package com.brivirio.billiard.feature.match.navigation

import java.util.concurrent.atomic.AtomicBoolean

internal object MatchDetailAdmissionLaunchGuard {
    private val active = AtomicBoolean(false)

    fun tryAcquire(): Boolean = active.compareAndSet(false, true)

    fun release() {
        active.set(false)
    }
}
