/*
 * Carries paging, sorting and filter values for a player's match history, serializable with
 * kotlinx.serialization.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so callers set only what they need; paging starts at page 1.
 */
@Serializable
data class PlayerMatchHistoryReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = "",
    val playerCanonicalId: String = "",
    val year: Int = 0,
    val playerName: String = "",
)
