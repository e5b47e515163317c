/*
 * Models a badge reset as either a broadcast action or a provider call by uri and method, both
 * carrying extras.
 */
package com.brivirio.billiard.push

sealed interface LauncherBadgeResetRequest {
    val extras: Map<String, Any?>

    data class Broadcast(
        val action: String,
        override val extras: Map<String, Any?>,
    ) : LauncherBadgeResetRequest

    data class ProviderCall(
        val uri: String,
        val method: String,
        override val extras: Map<String, Any?>,
    ) : LauncherBadgeResetRequest
}
