/*
 * Serializable response pairing a series id and name with an optional page of event history items,
 * which is null when absent.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventHistoryV2PageResp(
    val seriesId: String = "",
    val seriesName: String = "",
    val pageResult: PageDto<EventHistoryV2ItemResp>? = null,
)
