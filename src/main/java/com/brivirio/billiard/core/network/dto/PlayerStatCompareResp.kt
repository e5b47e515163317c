/*
 * Serializable comparison payload with battle and event identifiers, game type and per-player stat
 * entries.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when the payload leaves fields out.
 */
@Serializable
data class PlayerStatCompareResp(
    val battleCanonicalId: String = "",
    val eventCanonicalId: String = "",
    val eventName: String = "",
    val gameType: String = "",
    val players: List<PlayerStatCompareItemResp> = emptyList(),
)
