/*
 * Holds a link path plus string parameters, which are empty unless given.
 */
package com.brivirio.billiard.core.analytics

data class SmartLinkPayload(
    val path: String,
    val parameters: Map<String, String> = emptyMap(),
)
