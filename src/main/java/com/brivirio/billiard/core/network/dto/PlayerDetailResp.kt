/*
 * Holds a player's profile, age, follow state, honors and best rank as one value decoded by
 * kotlinx.serialization.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload lacking a key still decodes, with empty, zero, false
 * or null values instead of an error.
 */
@Serializable
data class PlayerDetailResp(
    val avatarUrl: String = "",
    val nationality: String = "",
    val flagUrl: String = "",
    val origin: String = "",
    val playerName: String = "",
    val enName: String = "",
    val nickName: String = "",
    val age: Int = 0,
    val birthday: String = "",
    val yearsPlaying: String = "",
    val followed: Boolean = false,
    val honors: List<PlayerHonorItemResp> = emptyList(),
    val bestRank: PlayerBestRankResp? = null,
    val playerStep: Float = 0f,
    val isPopular: Boolean = false,
    val recentBattleResults: String = "",
    val profileSummary: String = "",
)
