/*
 * Serializable page of ContentItemDto records with prev and next time/id string pairs; missing
 * keys decode as empty values.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContentCursorPageResp(
    val records: List<ContentItemDto> = emptyList(),
    val prevTime: String = "",
    val prevId: String = "",
    val nextTime: String = "",
    val nextId: String = ""
)
