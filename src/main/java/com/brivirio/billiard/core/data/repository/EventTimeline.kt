/*
 * Describes an event's timeline for one season year, giving brand and event names and a list of
 * groups of timeline items.
 */
package com.brivirio.billiard.core.data.repository

data class EventTimeline(
    val brandName: String = "",
    val eventName: String = "",
    val enName: String = "",
    val seasonYear: Int = 0,
    val groups: List<EventTimelineGroup> = emptyList()
)
