/*
 * One player's rank in an event; avatarUrl defaults to empty.
 */
package com.brivirio.billiard.feature.data.ui.vm

data class TournamentHistoryPlacementUiModel(
    val rank: Int,
    val playerId: String,
    val playerName: String,
    val avatarUrl: String = "",
)
