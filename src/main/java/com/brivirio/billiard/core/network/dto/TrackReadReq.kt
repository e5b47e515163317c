/*
 * Serializable request body carrying view records for one bizId and bizType pair.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TrackReadReq(
    val bizId: String = "",
    val bizType: Int = 0,
    val records: List<TrackViewRecordReq> = emptyList(),
)
