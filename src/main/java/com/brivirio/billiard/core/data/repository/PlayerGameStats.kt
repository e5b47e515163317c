/*
 * Groups a player's eight-ball and nine-ball statistics, and either game may be null.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerGameStats(
    val eightBall: PlayerEightBallStats?,
    val nineBall: PlayerNineBallStats?
)
