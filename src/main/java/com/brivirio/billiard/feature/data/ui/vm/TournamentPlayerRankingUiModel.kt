/*
 * Immutable display row for one player's tournament ranking, where prizeAmount may be null.
 */
package com.brivirio.billiard.feature.data.ui.vm

data class TournamentPlayerRankingUiModel(
    val id: String,
    val rank: Int,
    val playerId: String,
    val playerName: String,
    val score: Int,
    val prizeAmount: Int?,
    val avatarUrl: String = "",
)
