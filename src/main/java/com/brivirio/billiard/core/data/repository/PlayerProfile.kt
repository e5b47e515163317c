/*
 * Holds one player's profile as an immutable value; the defaulted fields (follow state,
 * popularity, best rank, recent results, summary) may be omitted by callers.
 */
package com.brivirio.billiard.core.data.repository

/**
 * As a data class, equality covers every constructor field, so copy(isFollowing = true) yields a
 * profile unequal to the original.
 */
data class PlayerProfile(
    val playerId: String,
    val name: String,
    val enName: String,
    val nickName: String = "",
    val country: String,
    val flagUrl: String,
    val avatarUrl: String,
    val age: Int,
    val birthday: String,
    val yearsPlaying: String,
    val region: String,
    val isFollowing: Boolean = false,
    val honors: List<PlayerHonor>,
    val playerStep: Float = 0f,
    val isPopular: Boolean = false,
    val bestRank: PlayerBestRank? = null,
    val recentBattleResults: List<Boolean> = emptyList(),
    val profileSummary: String = ""
)
