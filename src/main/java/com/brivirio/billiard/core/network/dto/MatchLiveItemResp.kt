/*
 * Serializable live item; absent keys decode as empty strings or false rather than failing.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MatchLiveItemResp(
    val liveUrl: String = "",
    val bitrateName: String = "",
    val isFree: Boolean = false
)
