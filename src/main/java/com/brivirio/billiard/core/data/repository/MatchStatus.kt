/*
 * Match phases with two display checks: the fetching-score check applies to every phase except
 * Upcoming, and ended-score hiding applies only to Finished and Replay.
 */
package com.brivirio.billiard.core.data.repository

enum class MatchStatus {
    Upcoming,
    Live,
    InProgress,
    Replay,
    Finished;

    fun shouldShowFetchingScore(fetchingScore: Boolean): Boolean {
        return this != Upcoming && fetchingScore
    }

    fun shouldHideEndedScore(hideEndedMatchScoreEnabled: Boolean): Boolean =
        hideEndedMatchScoreEnabled && (this == Finished || this == Replay)
}
