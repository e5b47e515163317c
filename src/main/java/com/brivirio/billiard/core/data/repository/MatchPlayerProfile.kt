/*
 * Holds one player's match display and statistics fields; every value has a default, so a profile
 * builds with no arguments.
 */
package com.brivirio.billiard.core.data.repository

/**
 * Only strengthScore is numeric; it defaults to null rather than zero.
 */
data class MatchPlayerProfile(
    val playerId: String = "",
    val name: String = "",
    val avatarUrl: String = "",
    val shortName: String = "",
    val country: String = "",
    val flagUrl: String = "",
    val seed: String = "",
    val recentForm: String = "",
    val winRate: String = "",
    val avatarLabel: String = "",
    val highlight: String = "",
    val strengthScore: Double? = null
)
