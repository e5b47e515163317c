/*
 * Defines the app's navigation destinations as a sealed set of objects and data classes. Each page
 * that carries an id rejects a blank id when it is built, so a bad route fails with
 * IllegalArgumentException at construction.
 */
package com.brivirio.billiard.core.navigation

/**
 * Because the interface is sealed, a when over pages can be exhaustive without an else branch.
 */
sealed interface InAppPage {
    data object Login : InAppPage
    data object AgreementPolicy : InAppPage
    data class Main(val page: InAppMainPage) : InAppPage

    data object Search : InAppPage
    data class VideoPlayer(val contentId: String) : InAppPage {
        init {
            require(contentId.isNotBlank()) { "contentId must not be blank" }
        }
    }

    /**
     * By default, opening a match auto-plays live video but not the replay.
     */
    data class MatchDetail(
        val matchId: String,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = true,
    ) : InAppPage {
        init {
            require(matchId.isNotBlank()) { "matchId must not be blank" }
        }
    }

    data object OfficialPlayerRanking : InAppPage

    data class PlayerProfile(val playerId: String) : InAppPage {
        init {
            require(playerId.isNotBlank()) { "playerId must not be blank" }
        }
    }

    /**
     * Only targetId is checked; targetType accepts any Int.
     */
    data class Report(val targetType: Int, val targetId: String) : InAppPage {
        init {
            require(targetId.isNotBlank()) { "targetId must not be blank" }
        }
    }

    /**
     * seriesId defaults to an empty string and is not validated, unlike tournamentId.
     */
    data class TournamentData(
        val tournamentId: String,
        val seriesId: String = "",
        val isFinished: Boolean = false,
    ) : InAppPage {
        init {
            require(tournamentId.isNotBlank()) { "tournamentId must not be blank" }
        }
    }

    data class NewsDetail(val newsId: String) : InAppPage {
        init {
            require(newsId.isNotBlank()) { "newsId must not be blank" }
        }
    }
}
