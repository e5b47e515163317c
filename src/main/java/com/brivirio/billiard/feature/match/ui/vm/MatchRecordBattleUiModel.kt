/*
 * Holds one battle row ready for display: both players, their scores, status and its label, and
 * flags that say whether to mark either side as the winner.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.data.repository.MatchStatus

data class MatchRecordBattleUiModel(
    val id: String,
    val timeText: String,
    val eventText: String,
    val leftName: String,
    val leftAvatarUrl: String,
    val rightName: String,
    val rightAvatarUrl: String,
    val leftScore: Int,
    val rightScore: Int,
    val fetchingScore: Boolean,
    val status: MatchStatus,
    val statusLabel: String,
    val showLeftWin: Boolean,
    val showRightWin: Boolean,
)
