/*
 * Holds one recommended match for display: two players, nullable scores, a status with its text,
 * and flags for score fetching, live, replay and reservation.
 */
package com.brivirio.billiard.feature.news.ui.vm

/**
 * Callers must pass id, title, time, both players, both scores, status, statusText, liveChannel
 * and reserved; all other fields have defaults.
 */
data class RecommendedMatchUiItem(
    val id: String,
    val title: String,
    val time: String,
    val player1: RecommendedPlayerUiItem,
    val player2: RecommendedPlayerUiItem,
    val player1Score: Int?,
    val player2Score: Int?,
    val status: RecommendedMatchStatus,
    val fetchingScore: Boolean = false,
    val statusText: String,
    val liveChannel: String,
    val reserved: Boolean,
    val hasLive: Boolean = false,
    val hasReplay: Boolean = false,
    val liveStarted: Boolean = false,
    val reservationSubmitting: Boolean = false,
    val timestamp: String? = null,
)
