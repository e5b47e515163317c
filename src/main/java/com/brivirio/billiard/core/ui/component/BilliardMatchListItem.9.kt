package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

@Composable
private fun MatchPlayerName(
    name: String,
    textAlign: TextAlign,
    expanded: Boolean,
    showWinBadge: Boolean = true,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = if (textAlign == TextAlign.End) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (textAlign == TextAlign.End) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge is placed first for end-aligned names, so it sits on the outer edge; the
            // weighted spacer pushes badge and name to the end.
            if (showWinBadge && textAlign == TextAlign.End) {
                Spacer(modifier = Modifier.weight(1f))
                WinBadge()
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.offset4))
            }
            // Long names are shortened to leave room for the win badge
            val displayName = if (name.length > 6 && showWinBadge) {
                // Only applies when a badge is shown. For example, "Alexander" (9 chars) becomes
                // "Alexan...", while names of 6 chars or fewer stay unchanged.
                name.take(6) + "..."
            } else {
                name
            }
            Text(
                text = displayName,
                modifier = Modifier.testTag("billiard_match_player_name_$displayName"),
                color = BilliardTheme.colors.primaryText,
                textAlign = textAlign,
                overflow = if (expanded) TextOverflow.Clip else TextOverflow.Ellipsis,
                maxLines = if (expanded) 2 else 1,
                style = if (expanded) {
                    BilliardTheme.typography.caption
                } else {
                    BilliardTheme.typography.caption.asSingleLine()
                }
            )
            if (showWinBadge && textAlign == TextAlign.Start) {
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.offset4))
                WinBadge()
            }
        }
    }
}

@Composable
private fun MatchPlayerSide(
    name: String,
    avatarUrl: String,
    avatarLabel: String,
    leftSide: Boolean,
    expanded: Boolean,
    showWinBadge: Boolean,
    onNameClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = if (leftSide) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The two sides mirror each other: the avatar is last on the left side and first on the
        // right side.
        if (leftSide) {
            // The name takes the remaining width, so a long name never squeezes the avatar.
            MatchPlayerName(
                name = name,
                textAlign = TextAlign.End,
                expanded = expanded,
                showWinBadge = showWinBadge,
                onClick = onNameClick,
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            // A blank label falls back to the name's first character; an empty name gives an empty
            // label.
            MatchPlayerAvatar(avatarUrl, avatarLabel.ifBlank { name.take(1) }, expanded)
        } else {
            MatchPlayerAvatar(avatarUrl, avatarLabel.ifBlank { name.take(1) }, expanded)
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            MatchPlayerName(
                name = name,
                textAlign = TextAlign.Start,
                expanded = expanded,
                showWinBadge = showWinBadge,
                onClick = onNameClick,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
