/*
 * Groups one player's battle rows under that player's id and display name.
 */
package com.brivirio.billiard.feature.match.ui.vm

data class MatchRecordGroupUiModel(
    val playerId: String,
    val playerName: String,
    val battles: List<MatchRecordBattleUiModel>,
)
