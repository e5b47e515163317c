package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.theme.BilliardTheme

// Lays out the two player sides and the centre score of a match row.
// A side is marked as winner only for ended matches whose score is visible.
@Composable
private fun MatchPlayersRow(
    item: BilliardMatchListItemUiModel,
    expanded: Boolean,
    onReservationClick: () -> Unit,
    onLeftPlayerClick: () -> Unit,
    onRightPlayerClick: () -> Unit,
    modifier: Modifier = Modifier,
    onReservationHole: ((Rect) -> Unit)? = null
) {
    val hideOption = rememberHideEndedMatchScoreEnabled()
    val revealControl = rememberMatchScoreRevealControl(item.status.shouldHideEndedScore(hideOption), item.id)
    val displayHidden = revealControl.hidden
    // A score text such as "3 - 1" splits into 3 and 1. A missing or non-numeric side gives null,
    // and then neither side is marked as winner.
    val parts = item.scoreText.split("-").map { it.trim() }
    val leftScore = parts.getOrNull(0)?.toIntOrNull()
    val rightScore = parts.getOrNull(1)?.toIntOrNull()
    val isEnded =
        item.status == MatchStatus.Finished || item.status == MatchStatus.Replay
    // Equal scores mark neither side. While the score is hidden, neither side is marked either, so
    // the highlight cannot give away the result.
    val leftWinner = isEnded && !displayHidden &&
        leftScore != null && rightScore != null && leftScore > rightScore
    val rightWinner = isEnded && !displayHidden &&
        leftScore != null && rightScore != null && leftScore < rightScore

    Row(
        modifier = modifier
            .height(MatchItemLayout.avatarSize)
            .fillMaxWidth()
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Both sides take weight 1, so the centre keeps its own width and the two sides share the
        // rest equally.
        MatchPlayerSide(
            item.leftName,
            item.leftAvatarUrl,
            item.leftAvatarLabel,
            true,
            expanded,
            leftWinner,
            onLeftPlayerClick,
            Modifier.weight(1f)
        )
        MatchCenter(
            item,
            onReservationClick,
            expanded,
            displayHidden,
            revealControl.onReveal,
            onReservationHole
        )
        MatchPlayerSide(
            item.rightName,
            item.rightAvatarUrl,
            item.rightAvatarLabel,
            false,
            expanded,
            rightWinner,
            onRightPlayerClick,
            Modifier.weight(1f)
        )
    }
}
