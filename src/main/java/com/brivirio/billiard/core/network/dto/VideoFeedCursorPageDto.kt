/*
 * Describes one cursor-paged batch of video feed items, decoded from JSON.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode to defaults: no records, no cursor, hasMore false.
 */
@Serializable
data class VideoFeedCursorPageDto(
    val records: List<ContentItemDto> = emptyList(),
    val feedToken: String? = null,
    val nextCursor: Long? = null,
    val hasMore: Boolean = false
)
