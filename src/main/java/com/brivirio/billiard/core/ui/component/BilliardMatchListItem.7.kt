package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import java.math.BigDecimal

@Composable
private fun PlayerHistoryPlayer(
    name: String,
    avatarUrl: String,
    avatarLabel: String,
    reverse: Boolean,
    showWinBadge: Boolean,
    strengthScore: Double?,
    onNameClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Arrangement packs the row toward the avatar's side, so the two mirrored rows line up on
    // their outer edges.
    Row(
        modifier = modifier,
        horizontalArrangement = if (reverse) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (reverse) {
            PlayerHistoryAvatar(avatarUrl = avatarUrl, avatarLabel = avatarLabel)
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            PlayerHistoryIdentity(
                name = name,
                strengthScore = strengthScore,
                onNameClick = onNameClick,
                textAlign = TextAlign.Start,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f, fill = false),
            )
            // In both orders the badge sits after the name, on the side away from the avatar.
            if (showWinBadge) {
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                WinBadge()
            }
        } else {
            if (showWinBadge) {
                WinBadge()
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            }
            PlayerHistoryIdentity(
                name = name,
                strengthScore = strengthScore,
                onNameClick = onNameClick,
                textAlign = TextAlign.End,
                horizontalAlignment = Alignment.End,
                modifier = Modifier.weight(1f, fill = false),
            )
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            PlayerHistoryAvatar(avatarUrl = avatarUrl, avatarLabel = avatarLabel)
        }
    }
}

@Composable
private fun PlayerHistoryIdentity(
    name: String,
    textAlign: TextAlign,
    horizontalAlignment: Alignment.Horizontal,
    strengthScore: Double?,
    onNameClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontalAlignment,
    ) {
        PlayerHistoryName(
            name = name,
            textAlign = textAlign,
            onNameClick = onNameClick,
        )
    }
}

// Plain decimal form without trailing zeros; empty for NaN or infinite scores.
fun formatPlayerStrengthScore(score: Double): String {
    if (!score.isFinite()) return ""
    // BigDecimal(String) rejects "NaN" and "Infinity", so the finite check above must run first.
    // Parsing toString() keeps the short decimal form rather than the exact binary value, and
    // toPlainString avoids exponents: 12.50 gives "12.5", 100.0 gives "100", not "1E+2".
    val plain = BigDecimal(score.toString()).stripTrailingZeros().toPlainString()
    return if (plain == "-0") "0" else plain
}
