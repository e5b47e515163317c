/*
 * Decoded event regulation: an HTML body plus attached media items.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent JSON keys decode to empty values instead of failing.
 */
@Serializable
data class EventRegulationDetailResp(
    @SerialName("id") val id: String = "",
    @SerialName("eventCanonicalId") val eventCanonicalId: String = "",
    @SerialName("regulationHtml") val regulationHtml: String = "",
    @SerialName("mediaList") val mediaList: List<EventRegulationMediaItemResp> = emptyList(),
)
