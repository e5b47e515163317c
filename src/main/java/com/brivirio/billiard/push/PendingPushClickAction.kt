/*
 * Gate outcome: launch the host, or process the given payload now.
 */
package com.brivirio.billiard.push

sealed interface PendingPushClickAction {
    data object LaunchHost : PendingPushClickAction

    data class ProcessPayload(
        val ext: String,
    ) : PendingPushClickAction
}
