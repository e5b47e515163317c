package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field defaults to "", so keys missing from the JSON decode as empty strings instead of
 * failing.
 */
@Serializable
data class EventTimelineItemResp(
    val id: String = "",
    val eventId: String = "",
    val sourcePlatform: String = "",
    val sourceTimelineId: String = "",
    val timelineDate: String = "",
    val stageName: String = "",
    val timelineName: String = "",
    val rule: String = "",
    val startTime: String = "",
    val endTime: String = "",
)
