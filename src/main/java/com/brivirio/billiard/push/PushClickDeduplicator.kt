/*
 * Suppresses a repeated click on an identical payload within a time window, comparing only string
 * hash codes against the last accepted click.
 */
package com.brivirio.billiard.push

class PushClickDeduplicator(
    private val elapsedRealtime: () -> Long,
    private val windowMillis: Long = 2_000L,
) {
    // Drops a repeated click on the same payload within the time window.
    fun shouldProcess(ext: String): Boolean =
        synchronized(this) {
            val now = elapsedRealtime()
            val hash = ext.hashCode()
            val lastHash = lastClickHash
            // Example: with the 2000 ms default, the same payload at 1000 and 2500 is dropped; at
            // 3100 it passes, since dropped clicks don't move the timestamp.
            if (lastHash != null && lastHash == hash && now - lastClickAtMillis < windowMillis) {
                return false
            }
            lastClickHash = hash
            lastClickAtMillis = now
            true
        }

    @Synchronized
    fun forget(ext: String) {
        if (lastClickHash == ext.hashCode()) {
            lastClickHash = null
        }
    }

    private var lastClickHash: Int? = null
    private var lastClickAtMillis = 0L
}
