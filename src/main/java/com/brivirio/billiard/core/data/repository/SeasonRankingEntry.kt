/*
 * Ranking row with no defaults, so every field must be supplied; the win rate is held as text.
 */
package com.brivirio.billiard.core.data.repository

data class SeasonRankingEntry(
    val rank: Int,
    val playerId: String,
    val playerName: String,
    val avatarUrl: String,
    val winRate: String,
    val score: Int,
    val clearanceCount: Int,
    val tableClearCount: Int,
    val bigGold: Int,
    val smallGold: Int
)
