/*
 * Holds one player's profile details, a match's title and stage, and both sides' scores as a
 * single read-only value.
 */
package com.brivirio.billiard.feature.match.ui.vm

/**
 * As a data class, two targets with equal fields compare equal, and copy makes variants.
 */
data class MatchPlayerNavTarget(
    val playerId: String,
    val playerName: String,
    val avatarUrl: String,
    val avatarLabel: String,
    val country: String,
    val seed: String,
    val recentForm: String,
    val winRate: String,
    val highlight: String,
    val matchTitle: String,
    val matchStage: String,
    val playerScore: Int,
    val opponentName: String,
    val opponentScore: Int,
)
