/*
 * Renders a player profile page entirely from caller-supplied strings and scores, holding no state
 * of its own, and passes back navigation out through onBack. The public screen stacks a top bar
 * and three elevated cards in one column, and it calls the private top bar once with a title that
 * falls back to a string resource. Blank-aware fallbacks choose the title, the avatar text and the
 * country/seed line, while every other text is shown exactly as passed.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.component.BilliardAvatar
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.R

/**
 * Each Int score is formatted into a single "a : b" string. Every other parameter is displayed
 * unchanged, so an empty string still yields a Text child and still gets its spacedBy gap.
 */
@Composable
fun MatchPersonScreen(
    playerName: String,
    avatarUrl: String,
    avatarLabel: String,
    country: String,
    seed: String,
    recentForm: String,
    winRate: String,
    highlight: String,
    matchTitle: String,
    matchStage: String,
    playerScore: Int,
    opponentName: String,
    opponentScore: Int,
    onBack: () -> Unit
) {
    // The outer padding also wraps the top bar, so its status-bar spacer and back button sit
    // inside spacingLarge20 horizontally and spacingMedium vertically, not flush with the screen
    // edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.background)
            .padding(
                horizontal = BilliardTheme.dimens.spacingLarge20,
                vertical = BilliardTheme.dimens.spacingMedium
            ),
        verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingLarge),
        horizontalAlignment = Alignment.Start
    ) {
        // ifBlank treats empty and whitespace-only names alike. For example, playerName = "  "
        // shows the match_person_title resource instead, while any other name is shown unchanged.
        MatchPersonTopBar(
            title = playerName.ifBlank { stringResource(R.string.match_person_title) },
            onBack = onBack
        )

        // The identity card shows the avatar, name, country/seed, recent form and win rate, all
        // centred horizontally and spaced by spacingMedium.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge),
            color = BilliardTheme.colors.surface,
            tonalElevation = 0.dp,
            shadowElevation = 4.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = BilliardTheme.dimens.spacingLarge20,
                        vertical = BilliardTheme.dimens.spacingExtraLarge
                    ),
                verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // When avatarLabel is blank, the avatar text falls back to the whole playerName.
                // avatarUrl is forwarded as is, even when empty, and contentDescription always
                // uses the name rather than the label.
                BilliardAvatar(
                    text = avatarLabel.ifBlank { playerName },
                    size = 74.dp,
                    containerColor = BilliardTheme.colors.primary.copy(alpha = 0.1f),
                    contentColor = BilliardTheme.colors.primary,
                    avatarUrl = avatarUrl,
                    contentDescription = playerName,
                    textStyle = BilliardTheme.typography.h1.copy(fontWeight = FontWeight.Black)
                )
                Text(
                    text = playerName,
                    style = BilliardTheme.typography.h2,
                    fontWeight = FontWeight.Bold
                )
                // Blank parts are dropped before joining, so the separator appears only when both
                // values are non-blank. ("Norway", "#3") gives "Norway · #3", ("Norway", "") gives
                // "Norway", and two blanks give an empty line.
                Text(
                    text = listOf(country, seed).filter(String::isNotBlank).joinToString(" · "),
                    style = BilliardTheme.typography.body2,
                    color = BilliardTheme.colors.secondaryText
                )
                Text(
                    text = recentForm,
                    style = BilliardTheme.typography.body2,
                    color = BilliardTheme.colors.secondaryText
                )
                // The win rate is not formatted here; the caller's string, including any percent
                // sign, is shown in the primary colour.
                Text(
                    text = winRate,
                    style = BilliardTheme.typography.body1,
                    color = BilliardTheme.colors.primary,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // The performance card describes a single match: a fixed heading, then the match title,
        // its stage, the score row and a highlight line, all aligned to the start.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge),
            color = BilliardTheme.colors.surface,
            tonalElevation = 0.dp,
            shadowElevation = 4.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = BilliardTheme.dimens.spacingLarge20,
                        vertical = BilliardTheme.dimens.spacingLarge20
                    ),
                verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingLarge),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.match_person_performance_title),
                    style = BilliardTheme.typography.subtitle1,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = matchTitle,
                    style = BilliardTheme.typography.body1,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = matchStage,
                    style = BilliardTheme.typography.body2,
                    color = BilliardTheme.colors.secondaryText
                )
                // With three children, SpaceBetween pins the player name to the start and the
                // opponent name to the end, leaving equal gaps around the score. If the two names
                // differ in width, the score sits off the row's centre.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = playerName,
                        style = BilliardTheme.typography.body1,
                        fontWeight = FontWeight.Bold
                    )
                    // The screen's own player is always on the left. For example, playerScore = 5
                    // and opponentScore = 3 render as "5 : 3".
                    Text(
                        text = "$playerScore : $opponentScore",
                        style = BilliardTheme.typography.h2,
                        fontWeight = FontWeight.Black
                    )
                    Text(
                        text = opponentName,
                        style = BilliardTheme.typography.body1,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    text = highlight,
                    style = BilliardTheme.typography.body2,
                    color = BilliardTheme.colors.onSurface
                )
            }
        }

        // Static section: its content depends on none of the screen's parameters
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge),
            color = BilliardTheme.colors.surface,
            tonalElevation = 0.dp,
            shadowElevation = 4.dp
        ) {
            // Uniform spacingLarge20 padding on all four sides, unlike the other cards, which set
            // horizontal and vertical padding separately.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(BilliardTheme.dimens.spacingLarge20),
                verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium)
            ) {
                Text(
                    text = stringResource(R.string.match_person_overview_title),
                    style = BilliardTheme.typography.subtitle1,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Trailing space below the last card. It adds spacingMedium, plus the spacingLarge gap
        // from spacedBy, on top of the column's bottom padding.
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingMedium))
    }
}

/**
 * Draws a transparent bar so the screen background shows through it: first a spacer sized to the
 * status bar inset, then a 48dp row holding a tappable rounded surface and the title. The surface
 * uses the Material3 Surface overload that takes onClick, which gives it click semantics and a
 * ripple.
 */
@Composable
private fun MatchPersonTopBar(
    title: String,
    onBack: () -> Unit
) {
    Surface(color = Color.Transparent) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // statusBarsPadding gives this empty spacer a height equal to the top status bar
            // inset, pushing the row below the system bar. Where no inset is reported, the spacer
            // has zero height.
            Spacer(modifier = Modifier.fillMaxWidth().statusBarsPadding())
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Tapping this surface calls onBack directly, and its square size comes from
                // iconLarge.
                Surface(
                    onClick = onBack,
                    modifier = Modifier.size(BilliardTheme.dimens.iconLarge),
                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
                    color = BilliardTheme.colors.surface,
                    tonalElevation = 0.dp,
                    shadowElevation = 4.dp
                ) {
                }
                // spacingMedium separates the tappable surface from the title, and the title then
                // takes the rest of the row from the start.
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
                Text(
                    title,
                    style = BilliardTheme.typography.h2,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
