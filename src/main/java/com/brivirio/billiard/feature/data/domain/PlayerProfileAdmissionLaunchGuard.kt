/*
 * Holds one shared flag so only one caller passes tryAcquire until release clears it again.
 */
package com.brivirio.billiard.feature.data.domain

import java.util.concurrent.atomic.AtomicBoolean

object PlayerProfileAdmissionLaunchGuard {

    private val launching = AtomicBoolean(false)

    fun tryAcquire(): Boolean = launching.compareAndSet(false, true)

    fun release() {
        launching.set(false)
    }
}
