/*
 * Collects the timeline items that share one timeline date string.
 */
package com.brivirio.billiard.core.data.repository

data class EventTimelineGroup(
    val timelineDate: String = "",
    val items: List<EventTimelineItem> = emptyList()
)
