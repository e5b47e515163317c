/*
 * Serializable date string with its timeline items; absent fields decode empty.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventTimelineGroupResp(
    val timelineDate: String = "",
    val items: List<EventTimelineItemResp> = emptyList()
)
