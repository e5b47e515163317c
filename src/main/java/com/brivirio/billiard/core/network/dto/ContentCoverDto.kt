/*
 * Serializable cover entry; every field has a default, so JSON that omits a key still decodes.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContentCoverDto(
    val coverUrl: String = "",
    val coverWidth: Int = 0,
    val coverHeight: Int = 0,
    val sortOrder: Int = 0
)
