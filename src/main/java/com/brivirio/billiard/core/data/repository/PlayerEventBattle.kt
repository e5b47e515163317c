/*
 * Holds one match between a left and a right player: display text, avatars, scores and a status.
 */
package com.brivirio.billiard.core.data.repository

/**
 * Every field has a default, so a no-argument instance has zero scores and Finished status.
 */
data class PlayerEventBattle(
    val id: String = "",
    val timeText: String = "",
    val eventText: String = "",
    val leftPlayerId: String = "",
    val leftPlayerName: String = "",
    val leftAvatarUrl: String = "",
    val rightPlayerId: String = "",
    val rightPlayerName: String = "",
    val rightAvatarUrl: String = "",
    val leftScore: Int = 0,
    val rightScore: Int = 0,
    val fetchingScore: Boolean = false,
    val status: MatchStatus = MatchStatus.Finished,
    val statusLabel: String = ""
)
