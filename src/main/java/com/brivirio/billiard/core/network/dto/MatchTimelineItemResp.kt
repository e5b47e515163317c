/*
 * Carries one decoded timeline entry; any JSON key that is absent falls back to an empty string or
 * zero.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MatchTimelineItemResp(
    val battleTimelineId: String = "",
    val logOrder: Int = 0,
    val eventTimeText: String = "",
    val logType: String = "",
    val detail: String = ""
)
