/*
 * Holds one rich-text media item decoded from JSON.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take the defaults below; id, type and url read from longer JSON key names.
 */
@Serializable
data class RichTextMediaDto(
    @SerialName("contentTextMediaId") val id: String? = null,
    @SerialName("mediaType") val type: Int = 1,
    @SerialName("mediaUrl") val url: String = "",
    val coverUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0
)
