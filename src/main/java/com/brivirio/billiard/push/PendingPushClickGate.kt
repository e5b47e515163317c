/*
 * Buffers a notification click until the host is ready and keeps only the newest payload; every
 * method locks the instance.
 */
package com.brivirio.billiard.push

class PendingPushClickGate {
    @Synchronized
    fun onClick(ext: String): PendingPushClickAction {
        if (hostReady) return PendingPushClickAction.ProcessPayload(ext)

        // A later click before readiness overwrites this one.
        pendingExt = ext
        return PendingPushClickAction.LaunchHost
    }

    @Synchronized
    fun onHostReady(): PendingPushClickAction.ProcessPayload? {
        hostReady = true
        val ext = pendingExt ?: return null
        pendingExt = null
        return PendingPushClickAction.ProcessPayload(ext)
    }

    @Synchronized
    fun onHostDestroyed() {
        hostReady = false
    }

    @Synchronized
    fun onHostUnavailable(ext: String) {
        hostReady = false
        // Replayed on the next onHostReady.
        pendingExt = ext
    }

    private var hostReady = false
    private var pendingExt: String? = null
}
