/*
 * Builds fixed sample player statistics for eight-ball and nine-ball play, and each function
 * constructs new instances on every call. gameStats combines the eight-ball and nine-ball
 * builders, so changing either sample also changes the combined result. partialEightBallStats
 * supplies a sparse eight-ball variant.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.PlayerEightBallCareer
import com.brivirio.billiard.core.data.repository.PlayerEightBallRadar
import com.brivirio.billiard.core.data.repository.PlayerEightBallStats
import com.brivirio.billiard.core.data.repository.PlayerGameStats
import com.brivirio.billiard.core.data.repository.PlayerNineBallCareer
import com.brivirio.billiard.core.data.repository.PlayerNineBallRadar
import com.brivirio.billiard.core.data.repository.PlayerNineBallStats

internal object PlayerStatsPreviewData {
    /**
     * Full eight-ball sample whose career totals add up: 79 wins plus 49 losses equal the 128
     * battle count. Every radar rate lies between 0 and 1.
     */
    fun eightBallStats(): PlayerEightBallStats =
        PlayerEightBallStats(
            radar =
                PlayerEightBallRadar(
                    clearanceRate = 0.62f,
                    missedOpportunityRate = 0.28f,
                    tableClearRate = 0.15f,
                    penaltyShotWinRate = 0.21f,
                    winRate = 0.55f,
                ),
            career =
                PlayerEightBallCareer(
                    battleCount = 128,
                    wins = 79,
                    losses = 49,
                    duration = 356.5,
                    score = 2400,
                    clearance = 36,
                    runClear = 12,
                    championships = 5,
                    highestWinStreak = 9,
                    currentWinStreak = 3,
                ),
        )

    /**
     * Sparse sample that names only a few fields, so every other field takes the constructors'
     * default values. The career still adds up, since 5 wins plus 7 losses give 12 battles.
     */
    fun partialEightBallStats(): PlayerEightBallStats =
        PlayerEightBallStats(
            radar =
                PlayerEightBallRadar(
                    clearanceRate = 0.45f,
                    winRate = 0.3f,
                ),
            career =
                PlayerEightBallCareer(
                    battleCount = 12,
                    wins = 5,
                    losses = 7,
                ),
        )

    /**
     * The career values are passed by position, so each one binds by the constructor's parameter
     * order. Reordering those parameters would silently move the numbers into different fields.
     */
    fun nineBallStats(): PlayerNineBallStats =
        PlayerNineBallStats(
            radar =
                PlayerNineBallRadar(
                    winRate = 0.58f,
                    bigGoldRate = 0.18f,
                    smallGoldRate = 0.22f,
                    frameWinRate = 0.61f,
                    violationRate = 0.12f,
                ),
            career =
                PlayerNineBallCareer(
                    24,
                    96,
                    55,
                    410,
                    250,
                    18,
                    27,
                    33,
                    21,
                    4,
                ),
        )

    fun gameStats(): PlayerGameStats =
        PlayerGameStats(
            eightBall = eightBallStats(),
            nineBall = nineBallStats(),
        )
}
