/*
 * Live channel record whose fields all default: empty name and url, not free.
 */
package com.brivirio.billiard.core.data.repository

data class MatchLiveChannel(
    val name: String = "",
    val url: String = "",
    val isFree: Boolean = false
)
