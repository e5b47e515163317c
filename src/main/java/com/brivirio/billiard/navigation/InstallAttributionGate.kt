/*
 * Grants scheduling once: trySchedule returns true only if not completed and not already
 * scheduled, and allowRetry reopens it.
 */
package com.brivirio.billiard.navigation

class InstallAttributionGate {
    private var scheduled = false

    fun trySchedule(completed: Boolean): Boolean {
        if (completed || scheduled) return false
        scheduled = true
        return true
    }

    fun allowRetry() {
        scheduled = false
    }
}
