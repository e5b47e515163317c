/*
 * Holds a player's career statistics, each a nullable number that defaults to null, so a missing
 * value stays distinct from zero.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerEightBallCareer(
    val battleCount: Int? = null,
    val wins: Int? = null,
    val losses: Int? = null,
    val duration: Double? = null,
    val score: Int? = null,
    val clearance: Int? = null,
    val runClear: Int? = null,
    val championships: Int? = null,
    val highestWinStreak: Int? = null,
    val currentWinStreak: Int? = null,
    val highestConsecutiveChampionships: Int? = null
)
