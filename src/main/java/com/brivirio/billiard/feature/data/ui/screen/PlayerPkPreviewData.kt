/*
 * Builds fixed sample data for previewing the player PK screen: two player sides, 8-ball and
 * 9-ball stats in a stronger and a weaker variant, a full UI state that combines them, and a
 * hot-player list for the opponent picker. state() pairs the left player with the stronger stats
 * and the right player with the weaker ones.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.PlayerBestRank
import com.brivirio.billiard.core.data.repository.PlayerEightBallCareer
import com.brivirio.billiard.core.data.repository.PlayerEightBallRadar
import com.brivirio.billiard.core.data.repository.PlayerEightBallStats
import com.brivirio.billiard.core.data.repository.PlayerGameStats
import com.brivirio.billiard.core.data.repository.PlayerListItem
import com.brivirio.billiard.core.data.repository.PlayerNineBallCareer
import com.brivirio.billiard.core.data.repository.PlayerNineBallRadar
import com.brivirio.billiard.core.data.repository.PlayerNineBallStats
import com.brivirio.billiard.feature.data.ui.vm.PlayerGameType
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkSideUi
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiState

internal object PlayerPkPreviewData {
    /**
     * The left side's best rank is 317 and the right side's is 12, yet state() still gives the
     * left side the stronger stats.
     */
    fun leftPlayer(): PlayerPkSideUi {
        return PlayerPkSideUi(
            playerId = "player_pk_1",
            name = "孙立新",
            englishName = "SUN LIXIN",
            photo = "",
            nationality = "中国",
            flagUrl = "",
            bestRank = PlayerBestRank(
                rank = 317,
                mainTitle = "公开组",
            ),
        )
    }

    /**
     * The playerId values here differ from the p1–p4 ids in hotPlayers(), even where the same
     * player appears in both.
     */
    fun rightPlayer(): PlayerPkSideUi {
        return PlayerPkSideUi(
            playerId = "player_pk_2",
            name = "陈浩然",
            englishName = "CHEN HAORAN",
            photo = "",
            nationality = "中国",
            flagUrl = "",
            bestRank = PlayerBestRank(
                rank = 12,
                mainTitle = "公开组",
            ),
        )
    }

    /**
     * The stronger flag picks one of two fixed value sets. For example, true gives big6Rate 0.22f
     * and winCount 58, while false gives 0.19f and 46. Radar rates are fractions between 0 and 1,
     * but winRate is 12.5 or 10.0, so the two are on different scales. Not every stronger value is
     * higher: backRate is 0.78f for true and 0.81f for false.
     */
    fun eightBallStats(stronger: Boolean): PlayerEightBallStats {
        return PlayerEightBallStats(
            radarRate = PlayerEightBallRadar(
                big6Rate = if (stronger) 0.22f else 0.19f,
                big7Rate = if (stronger) 0.18f else 0.15f,
                backRate = if (stronger) 0.78f else 0.81f,
                baoRate = if (stronger) 0.25f else 0.21f,
                safeRate = if (stronger) 0.22f else 0.19f,
            ),
            careerTotal = PlayerEightBallCareer(
                winCount = if (stronger) 58 else 46,
                matchCount = if (stronger) 32 else 24,
                winSetCount = if (stronger) 26 else 22,
                winRate = if (stronger) 12.5 else 10.0,
                pointCount = if (stronger) 180 else 150,
                big6Count = if (stronger) 20 else 14,
                big7Count = if (stronger) 8 else 5,
                goldBallCount = if (stronger) 3 else 1,
                winCount_9 = if (stronger) 7 else 4,
                goldBallCount_9 = if (stronger) 2 else 1,
            ),
        )
    }

    /**
     * This uses the same two-set switch for 9-ball. getScoreRate (0.15f vs 0.18f), ticD_Num (14 vs
     * 18) and getBasicCount (22 vs 28) are lower on the stronger side. winRate here is a whole
     * number, 120 or 100, unlike the fractional 8-ball career winRate.
     */
    fun nineBallStats(stronger: Boolean): PlayerNineBallStats {
        return PlayerNineBallStats(
            radarRate = PlayerNineBallRadar(
                rightScoreRate = if (stronger) 0.55f else 0.48f,
                fightBackRate = if (stronger) 0.20f else 0.16f,
                breakRate = if (stronger) 0.52f else 0.47f,
                breakPutRate = if (stronger) 0.18f else 0.14f,
                foulRate = if (stronger) 0.12f else 0.09f,
                getScoreRate = if (stronger) 0.15f else 0.18f,
            ),
            careerTotal = PlayerNineBallCareer(
                matchCount = if (stronger) 20 else 16,
                winSetCount = if (stronger) 48 else 40,
                pointCount = if (stronger) 28 else 20,
                winRate = if (stronger) 120 else 100,
                putBallCount = if (stronger) 68 else 52,
                breakPutNum_zero = if (stronger) 10 else 6,
                foulCount = if (stronger) 18 else 12,
                ticD_Num = if (stronger) 14 else 18,
                getBasicCount = if (stronger) 22 else 28,
                goldBallCount = if (stronger) 2 else 1,
            ),
        )
    }

    /**
     * Both sides always carry both 8-ball and 9-ball stats, so changing gameType keeps the same
     * players and numbers. The returned state has isPreview set to true.
     */
    fun state(gameType: PlayerGameType): PlayerPkUiState {
        return PlayerPkUiState(
            gameType = gameType,
            leftPlayer = leftPlayer(),
            rightPlayer = rightPlayer(),
            leftGameStats = PlayerGameStats(
                eightBallStats = eightBallStats(stronger = true),
                nineBallStats = nineBallStats(stronger = true),
            ),
            rightGameStats = PlayerGameStats(
                eightBallStats = eightBallStats(stronger = false),
                nineBallStats = nineBallStats(stronger = false),
            ),
            isPreview = true,
        )
    }

    /**
     * The four entries have distinct ids p1–p4, so a row key built from playerId stays unique. The
     * ranks are not sorted: 12, 28, 5, 317.
     */
    fun hotPlayers(): List<PlayerListItem> {
        return listOf(
            PlayerListItem(
                playerId = "p1",
                name = "陈浩然",
                englishName = "CHEN HAORAN",
                photo = "",
                nationality = "中国",
                flagUrl = "",
                bestRank = PlayerBestRank(rank = 12, mainTitle = "公开组"),
            ),
            PlayerListItem(
                playerId = "p2",
                name = "刘子健",
                englishName = "LIU ZIJIAN",
                photo = "",
                nationality = "中国",
                flagUrl = "",
                bestRank = PlayerBestRank(rank = 28, mainTitle = "公开组"),
            ),
            PlayerListItem(
                playerId = "p3",
                name = "吴凯",
                englishName = "WU KAI",
                photo = "",
                nationality = "中国",
                flagUrl = "",
                bestRank = PlayerBestRank(rank = 5, mainTitle = "公开组"),
            ),
            PlayerListItem(
                playerId = "p4",
                name = "孙立新",
                englishName = "SUN LIXIN",
                photo = "",
                nationality = "中国",
                flagUrl = "",
                bestRank = PlayerBestRank(rank = 317, mainTitle = "公开组"),
            ),
        )
    }
}
