/*
 * Kotlinx-serializable pending read records, plus a batch type wrapping a list of them.
 */
package com.brivirio.billiard.core.data.repository

import kotlinx.serialization.Serializable

@Serializable
internal data class PendingTrackRead(
    val bizId: String = "",
    val bizType: Int = 0,
    val viewTime: String = "",
)

/**
 * A payload without records decodes to an empty batch.
 */
@Serializable
internal data class PendingTrackReadBatch(
    val records: List<PendingTrackRead> = emptyList(),
)
