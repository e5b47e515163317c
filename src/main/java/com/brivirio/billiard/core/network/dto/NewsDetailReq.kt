/*
 * Serializable request model with a single contentId field, encoded under the key "contentId".
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewsDetailReq(
    @SerialName("contentId")
    val contentId: String = ""
)
