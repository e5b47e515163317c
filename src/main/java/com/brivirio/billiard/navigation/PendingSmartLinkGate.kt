/*
 * Holds at most one pending target: queue overwrites any earlier one, and consume returns it once,
 * then clears it.
 */
package com.brivirio.billiard.navigation

internal class PendingSmartLinkGate<T : Any> {
    private var pending: T? = null

    fun queue(target: T) {
        pending = target
    }

    fun consume(): T? {
        val target = pending
        pending = null
        return target
    }
}
