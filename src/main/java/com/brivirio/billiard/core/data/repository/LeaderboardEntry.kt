/*
 * Models one leaderboard row as a sealed hierarchy whose three variants share rank, player name,
 * id and avatar URL, each adding its own stats, so a `when` over an entry can be exhaustive.
 */
package com.brivirio.billiard.core.data.repository

sealed class LeaderboardEntry {
    abstract val rank: Int
    abstract val playerName: String
    abstract val playerId: String
    abstract val avatarUrl: String

    /**
     * Role rows keep totalScore as a String, unlike the Int stats of the other variants.
     */
    data class Role(
        override val rank: Int,
        override val playerName: String,
        override val playerId: String,
        override val avatarUrl: String,
        val role: String,
        val subRole: String,
        val totalScore: String,
    ) : LeaderboardEntry()

    data class Player(
        override val rank: Int,
        override val playerName: String,
        override val playerId: String,
        override val avatarUrl: String,
        val points: Int,
        val breakAndRun: Int,
        val runOut: Int,
        val wins: Int,
        val prize: String,
    ) : LeaderboardEntry()

    /**
     * Power rows pair a text honorRank with a numeric powerValue.
     */
    data class Power(
        override val rank: Int,
        override val playerName: String,
        override val playerId: String,
        override val avatarUrl: String,
        val honorRank: String,
        val powerValue: Int,
    ) : LeaderboardEntry()
}
