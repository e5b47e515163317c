/*
 * Holds one player's rank in a past event; avatar URL defaults to empty.
 */
package com.brivirio.billiard.core.data.repository

data class TournamentHistoryPlacement(
    val rank: Int,
    val playerId: String,
    val playerName: String,
    val avatarUrl: String = ""
)
