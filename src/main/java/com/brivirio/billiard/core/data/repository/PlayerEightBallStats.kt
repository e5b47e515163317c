/*
 * Pairs eight-ball radar rates with career figures, and either part may be null.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerEightBallStats(
    val radar: PlayerEightBallRadar?,
    val career: PlayerEightBallCareer?
)
