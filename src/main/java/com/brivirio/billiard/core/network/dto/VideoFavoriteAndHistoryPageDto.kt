/*
 * Holds one decoded page of content records, with an optional snapshot token, current item and
 * index, and next/previous flags.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the JSON decode to these values instead of
 * failing.
 */
@Serializable
data class VideoFavoriteAndHistoryPageDto(
    val sourceType: String = "",
    val snapshotToken: String? = null,
    val currentContentId: String? = null,
    val records: List<ContentItemDto> = emptyList(),
    val currentIndex: Int? = null,
    val hasNext: Boolean = false,
    val hasPrevious: Boolean = false,
)
