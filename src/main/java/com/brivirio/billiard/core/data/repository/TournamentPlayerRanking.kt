/*
 * Holds a player's rank and score, plus a prize amount that may be null.
 */
package com.brivirio.billiard.core.data.repository

data class TournamentPlayerRanking(
    val rank: Int,
    val playerId: String,
    val playerName: String,
    val score: Int,
    val prizeAmount: Int?,
    val avatarUrl: String = ""
)
