/*
 * Models an event timeline response with brand and event names, season year and grouped timeline
 * entries.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Defaults let kotlinx.serialization decode responses that omit any of these keys.
 */
@Serializable
data class EventTimelineResp(
    val brandName: String = "",
    val eventName: String = "",
    val enName: String = "",
    val seasonYear: Int = 0,
    val timeline: List<EventTimelineGroupResp> = emptyList()
)
