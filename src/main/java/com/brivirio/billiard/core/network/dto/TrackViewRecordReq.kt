/*
 * Serializable request body carrying a bizId and viewTime, both defaulting to empty strings.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TrackViewRecordReq(
    val bizId: String = "",
    val viewTime: String = ""
)
