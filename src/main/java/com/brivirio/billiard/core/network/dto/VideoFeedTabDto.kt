/*
 * Serializable feed tab; absent fields decode to empty name, type 1, null category.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class VideoFeedTabDto(
    val tabName: String = "",
    val tabType: Int = 1,
    val secondaryCategoryId: String? = null,
)
