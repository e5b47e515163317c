/*
 * Draws one match as a selectable card: a stage and title caption, two player avatars on either
 * side of a centre column showing either "VS" or the score, and a centred date, time and series
 * footer. MatchItem takes every displayed value from a MatchSummary and reports taps through two
 * callbacks: onClick for the card and onPlayerClick with a player id when a name is tapped.
 * PlayerAvatar is the private helper it draws once for each side. The caller owns the selection
 * state, and the card only shows it through its border and background tint.
 */
package com.brivirio.billiard.feature.data.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

@Composable
fun MatchItem(
    match: MatchSummary,
    isSelected: Boolean,
    onClick: () -> Unit,
    onPlayerClick: (String) -> Unit = {},
) {
    // The 2dp border is drawn in every state and is only transparent when unselected, so selecting
    // the card changes its colour but not its size. Padding comes before border and clickable, so
    // the outer spacing is neither outlined nor tappable, and the border shares the Surface's
    // corner radius so both outlines match.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = BilliardTheme.dimens.spacingSmall)
            .border(2.dp, if (isSelected) BilliardTheme.colors.primary else Color.Transparent, RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
            .clickable(onClick = { onClick() }),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusLarge),
        color = if (isSelected) BilliardTheme.colors.primary.copy(alpha = 0.05f) else BilliardTheme.colors.surface,
        shadowElevation = 0.dp,
    ) {
        Column(modifier = Modifier.padding(BilliardTheme.dimens.spacingLarge)) {
            // Stage info
            Text(
                text = "${match.stage} · ${match.title}",
                color = BilliardTheme.colors.error,
                fontWeight = FontWeight.Bold,
                style = BilliardTheme.typography.caption,
            )
            Spacer(Modifier.height(BilliardTheme.dimens.spacingLarge))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceAround,
            ) {
                // Tapping this name passes the left player's id, not the display name. The name's
                // own clickable handles that tap instead of the card's onClick.
                PlayerAvatar(
                    name = match.leftPlayer,
                    shortName = match.leftShortName,
                    onNameClick = { onPlayerClick(match.leftPlayerId) },
                )
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Only Upcoming matches show "VS" with a not-yet-broadcast caption. Every
                    // other status falls through to the score view.
                    if (match.status == MatchStatus.Upcoming) {
                        Text("VS", color = BilliardTheme.colors.secondaryText, style = BilliardTheme.typography.h1)
                        Text("未开播", color = BilliardTheme.colors.secondaryText, style = BilliardTheme.typography.caption)
                    } else {
                        // A missing score is shown as 0, so leftScore 3 with rightScore null
                        // renders "3 - 0".
                        Text("${match.leftScore ?: 0} - ${match.rightScore ?: 0}",
                            color = BilliardTheme.colors.primary, style = BilliardTheme.typography.h1.asSingleLine())
                        // Any status other than Live gets the ended label here.
                        Text(if (match.status == MatchStatus.Live) "直播中" else "已结束",
                            color = BilliardTheme.colors.secondaryText, style = BilliardTheme.typography.caption)
                    }
                    Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
                    // The channel badge appears only when channels has non-whitespace text.
                    // Otherwise the centre column ends after the spacer.
                    if (match.channels.isNotBlank()) {
                        Surface(
                            shape = RoundedCornerShape(BilliardTheme.dimens.radiusSmall),
                            color = BilliardTheme.colors.secondaryText.copy(alpha = 0.8f),
                        ) {
                            // Only the first space-separated token is shown, so channels "A B"
                            // renders the badge text "A".
                            Text(
                                match.channels.split(" ").first(),
                                modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingSmall, vertical = BilliardTheme.dimens.offset2),
                                color = BilliardTheme.colors.onPrimary,
                                style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
                            )
                        }
                    }
                }
                // This mirrors the left side and passes rightPlayerId when the name is tapped.
                PlayerAvatar(
                    name = match.rightPlayer,
                    shortName = match.rightShortName,
                    onNameClick = { onPlayerClick(match.rightPlayerId) },
                )
            }
            Spacer(Modifier.height(BilliardTheme.dimens.spacingLarge))
            // The footer is centred with the Column's align modifier even though the rows above it
            // fill the full width.
            Text(
                text = "${match.date} ${match.time} · ${match.series}",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = BilliardTheme.colors.secondaryText,
                style = BilliardTheme.typography.caption,
            )
        }
    }
}

/**
 * Shows a player as a 56dp circle holding shortName, with the full name underneath. Only the name
 * text is clickable, and the circle does not respond to taps.
 */
@Composable
private fun PlayerAvatar(
    name: String,
    shortName: String,
    onNameClick: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(BilliardTheme.colors.primary.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(shortName, color = BilliardTheme.colors.primary, style = BilliardTheme.typography.h2)
        }
        Spacer(Modifier.height(BilliardTheme.dimens.spacingSmall))
        Text(
            text = name,
            fontWeight = FontWeight.Bold,
            style = BilliardTheme.typography.body1,
            modifier = Modifier.clickable(onClick = onNameClick),
        )
    }
}
