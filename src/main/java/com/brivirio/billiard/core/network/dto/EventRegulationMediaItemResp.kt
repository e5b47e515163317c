/*
 * One media item of an event regulation, with its URLs and dimensions.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every key is optional; missing numbers become 0 and missing strings empty.
 */
@Serializable
data class EventRegulationMediaItemResp(
    @SerialName("id") val id: String = "",
    @SerialName("mediaType") val mediaType: Int = 0,
    @SerialName("mediaUrl") val mediaUrl: String = "",
    @SerialName("coverUrl") val coverUrl: String = "",
    @SerialName("width") val width: Int = 0,
    @SerialName("height") val height: Int = 0,
)
