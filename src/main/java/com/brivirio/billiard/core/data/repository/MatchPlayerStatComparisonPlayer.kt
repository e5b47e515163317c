/*
 * Describes one compared player: id, names, avatar URL, and eight-ball and nine-ball careers, both
 * null by default.
 */
package com.brivirio.billiard.core.data.repository

data class MatchPlayerStatComparisonPlayer(
    val playerId: String,
    val playerName: String,
    val englishName: String,
    val avatarUrl: String,
    val eightBallCareer: PlayerEightBallCareer? = null,
    val nineBallCareer: PlayerNineBallCareer? = null
)
