/*
 * One row of a ranking table for a player, with games played and points.
 */
package com.brivirio.billiard.core.data.repository

data class StandingEntry(
    val rank: Int,
    val playerId: String,
    val playerName: String,
    val avatarUrl: String,
    val played: Int,
    val points: Int,
)
