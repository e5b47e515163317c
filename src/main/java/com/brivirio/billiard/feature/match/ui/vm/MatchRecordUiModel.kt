/*
 * Turns repository battle groups into display groups for a match record. Each non-empty group
 * takes its title from the match detail's two players, falling back to the group's own name. Each
 * battle is copied field by field, with winner flags added.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.PlayerEventBattle
import com.brivirio.billiard.core.data.repository.PlayerEventBattleGroup

fun List<PlayerEventBattleGroup>.toMatchRecordUi(detail: MatchDetail): List<MatchRecordGroupUiModel> {
    return mapNotNull { group ->
        val battles = group.battles
        // Groups with no battles are dropped, so the result can be shorter than the input list.
        if (battles.isEmpty()) return@mapNotNull null

        val title = resolvePlayerName(group = group, detail = detail)
        MatchRecordGroupUiModel(
            playerId = group.playerId,
            playerName = title,
            battles = battles.map { battle ->
                val hasSettledScore = battle.status == MatchStatus.Finished || battle.status == MatchStatus.Replay
                // Winner flags appear only when the score is final and not being fetched. For
                // example, Finished at 5–3 sets showLeftWin, while a tie sets neither flag.
                val scoreSettled = hasSettledScore && !battle.fetchingScore
                MatchRecordBattleUiModel(
                    id = battle.id,
                    timeText = battle.timeText,
                    eventText = battle.eventText,
                    leftName = battle.leftPlayerName,
                    leftAvatarUrl = battle.leftAvatarUrl,
                    rightName = battle.rightPlayerName,
                    rightAvatarUrl = battle.rightAvatarUrl,
                    leftScore = battle.leftScore,
                    rightScore = battle.rightScore,
                    fetchingScore = battle.fetchingScore,
                    status = battle.status,
                    statusLabel = battle.statusLabel,
                    showLeftWin = scoreSettled && battle.leftScore > battle.rightScore,
                    showRightWin = scoreSettled && battle.rightScore > battle.leftScore,
                )
            },
        )
    }
}

private fun resolvePlayerName(
    group: PlayerEventBattleGroup,
    detail: MatchDetail,
): String {
    // Checks the id against the detail's left player first, then its right player. An id equal to
    // both gets the left name, and an unmatched id yields an empty string.
    fun resolveByPlayerId(playerId: String): String {
        return when (playerId) {
            detail.leftPlayer.playerId -> detail.leftPlayer.name
            detail.rightPlayer.playerId -> detail.rightPlayer.name
            else -> ""
        }
    }

    val mapped = resolveByPlayerId(group.playerId).trim()
    // A blank or whitespace-only name from the match detail falls back to the group's trimmed
    // name, which may itself be empty.
    return mapped.ifBlank { group.playerName.trim() }
}
