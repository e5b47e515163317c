package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.PlayerEightBallCareer
import com.brivirio.billiard.core.data.repository.PlayerEightBallRadar
import com.brivirio.billiard.core.data.repository.PlayerEightBallStats
import com.brivirio.billiard.core.data.repository.PlayerGameStats
import com.brivirio.billiard.core.data.repository.PlayerNineBallCareer
import com.brivirio.billiard.core.data.repository.PlayerNineBallRadar
import com.brivirio.billiard.core.data.repository.PlayerNineBallStats

/**
 * Fixed sample statistics for previews. Every function builds new objects on each call.
 */
internal object PlayerStatsPreviewData {
    /**
     * Fully filled 8-ball sample. Radar values lie between 0 and 1, and career wins plus losses
     * equal total sessions (79 + 49 = 128).
     */
    fun eightBallStats(): PlayerEightBallStats =
        PlayerEightBallStats(
            radar =
                PlayerEightBallRadar(
                    runRate = 0.62f,
                    avgShots = 0.28f,
                    killRate = 0.15f,
                    successRate = 0.21f,
                    avgWinRate = 0.55f,
                ),
            career =
                PlayerEightBallCareer(
                    totalSessions = 128,
                    winSessions = 79,
                    loseSessions = 49,
                    winRatePct = 356.5,
                    avgDamage = 2400,
                    avgShots = 36,
                    maxRun = 12,
                    shortestWinShots = 5,
                    singleGameShots = 9,
                    maxLian8 = 3,
                ),
        )

    /**
     * Sets only some fields and leaves the rest at constructor defaults, giving an incomplete
     * record (5 + 7 = 12 sessions).
     */
    fun partialEightBallStats(): PlayerEightBallStats =
        PlayerEightBallStats(
            radar =
                PlayerEightBallRadar(
                    runRate = 0.45f,
                    avgWinRate = 0.3f,
                ),
            career =
                PlayerEightBallCareer(
                    totalSessions = 12,
                    winSessions = 5,
                    loseSessions = 7,
                ),
        )

    /**
     * Career values are positional, so they must follow PlayerNineBallCareer's parameter order.
     * Reordering that constructor can silently move values.
     */
    fun nineBallStats(): PlayerNineBallStats =
        PlayerNineBallStats(
            radar =
                PlayerNineBallRadar(
                    successRate = 0.58f,
                    breakRate = 0.18f,
                    safeRate = 0.22f,
                    realRate = 0.61f,
                    bresMakeRate = 0.12f,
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

    /**
     * Pairs the full 8-ball and 9-ball samples.
     */
    fun gameStats(): PlayerGameStats =
        PlayerGameStats(
            eightBall = eightBallStats(),
            nineBall = nineBallStats(),
        )
}
