/*
 * Gathers a list of battles under one player's id and name.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerEventBattleGroup(
    val playerId: String = "",
    val playerName: String = "",
    val battles: List<PlayerEventBattle> = emptyList()
)
