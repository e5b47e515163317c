package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

// One player-history match row: an optional meta line, a date/time column, the two players
// and, between them, the reservation bell, the hidden-score icon or the score.
@Composable
private fun PlayerHistoryMatchListItem(
    model: BilliardMatchListItemUiModel,
    modifier: Modifier,
    onClick: (() -> Unit)?,
    onReservationClick: (() -> Unit)?,
    onLeftPlayerClick: (() -> Unit)?,
    onRightPlayerClick: (() -> Unit)?,
) {
    val shouldShowFetchingScore = model.status.shouldShowFetchingScore(model.fetchingScore)
    val hideEndedMatchScore = rememberHideEndedMatchScoreEnabled()
    val scoreRevealControl = rememberMatchScoreRevealControl(
        model.status.shouldHideEndedScore(hideEndedMatchScore),
        model.id,
    )
    val scoreHidden = scoreRevealControl.hidden
    // Blank parts are dropped so no stray " · " is left over. When both are blank the result is
    // empty and the meta line is skipped.
    val metaText = listOf(model.metaText, model.raceFormat)
        .filter { it.isNotBlank() }
        .joinToString(" · ")
    // Accepts a hyphen, en dash or em dash as the separator, so "7 – 5" gives 7 and 5. Only the
    // first two parts are read. A part that is not a whole number becomes null, and then neither
    // side is highlighted.
    val scoreParts = model.scoreText.split("-", "–", "—").map(String::trim)
    val leftScore = scoreParts.getOrNull(0)?.toIntOrNull()
    val rightScore = scoreParts.getOrNull(1)?.toIntOrNull()
    // Highlighting is held back while the score is hidden, because a bold winner would give the
    // hidden result away. Only Finished and Replay matches have a final score to compare.
    val canHighlightWinner = (model.status == MatchStatus.Finished || model.status == MatchStatus.Replay) && !scoreHidden
    // A tie such as "5-5" fails both strict comparisons, so neither player is highlighted.
    val leftWinnerHighlighted = canHighlightWinner && leftScore != null && rightScore != null && leftScore > rightScore
    val rightWinnerHighlighted = canHighlightWinner && leftScore != null && rightScore != null && rightScore > leftScore
    val dateText = model.dateKey
    val timeText = model.time
    // The card gets the click and the button role only when a handler is given. Otherwise it is
    // plain, with no ripple.
    val cardClickable = onClick?.let {
        Modifier.clickable(onClick = it, role = Role.Button)
    } ?: Modifier

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .then(cardClickable)
            .testTag("billiard_match_card_${model.id}"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (metaText.isNotBlank()) {
            Text(
                text = metaText,
                modifier = Modifier.padding(start = 60.dp, end = 20.dp, top = BilliardTheme.dimens.spacingLarge),
                color = BilliardPalette.gray666,
                style = BilliardTheme.typography.caption.asSingleLine(),
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                .padding(top = 12.dp, bottom = 16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // The date/time column has a fixed height and width, so the player columns line up on
            // every row.
            Column(
                modifier = Modifier
                    .height(34.dp)
                    .width(PlayerHistoryLayout.dateColumnWidth)
                    .wrapContentSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Placeholders keep the column's height when the date or time is blank.
                Text(
                    text = dateText.ifBlank { "--" },
                    color = BilliardPalette.gray666,
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    maxLines = 1,
                )
                Text(
                    text = timeText.ifBlank { "--:--" },
                    color = BilliardPalette.black,
                    style = BilliardTheme.typography.labelSmall.asSingleLine(),
                    maxLines = 1,
                )
            }
            PlayerHistoryPlayer(
                name = model.leftName,
                avatarUrl = model.leftAvatarUrl,
                avatarName = model.leftAvatarLabel,
                mirrored = false,
                hightlight = leftWinnerHighlighted,
                strengthScore = model.leftStrengthScore,
                onClick = onLeftPlayerClick,
                modifier = Modifier.weight(1f)
            )
            Column(
                modifier = Modifier.padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Upcoming matches show the reservation bell. Every other status shows the score
                // area instead.
                if (model.status == MatchStatus.Upcoming) {
                    // Submitting is checked before reserved, so a pending request shows the
                    // submitting label whatever the current reserved state is.
                    val bookingLabelResId = when {
                        model.reservationSubmitting -> R.string.common_match_booking_submitting
                        model.reserved -> R.string.common_match_booking_reserved
                        else -> R.string.common_match_booking
                    }
                    Box(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .size(MatchItemLayout.bellTouchTarget)
                            .testTag("billiard_match_reservation_${model.id}")
                            .then(
                                when {
                                    // With no reservation handler, the bell is shown but cannot be
                                    // tapped. With one, taps are turned off while a submission is
                                    // in flight, so a second request cannot start.
                                    onReservationClick == null -> Modifier
                                    else -> Modifier.clickable(
                                        onClick = onReservationClick,
                                        role = Role.Button,
                                        enabled = !model.reservationSubmitting,
                                    )
                                },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        BilliardBookingBellIcon(
                            reserved = model.reserved,
                            contentDescription = stringResource(bookingLabelResId),
                            modifier = Modifier.size(
                                width = MatchItemLayout.bellWidth,
                                height = MatchItemLayout.bellHeight,
                            ),
                        )
                    }
                } else {
                    // The hidden-score icon takes the place of the score. Tapping it calls the
                    // reveal control's onReveal, which is keyed by the match id.
                    if (scoreHidden) {
                        HiddenMatchScoreIcon(
                            onClick = scoreRevealControl.onReveal,
                            modifier = Modifier.padding(top = 9.dp),
                            iconSize = 18.dp,
                        )
                    } else {
                        val scoreText = when {
                            // While the score is being fetched, the "vs" label replaces the score
                            // text, even if some score text is present.
                            shouldShowFetchingScore -> stringResource(R.string.common_match_vs)
                            else -> model.scoreText
                                .ifBlank { stringResource(R.string.common_match_vs) }
                                .replace(Regex("\\s*-\\s*"), " - ")
                        }
                        Text(
                            text = scoreText,
                            modifier = Modifier.wrapContentSize().padding(top = 9.dp),
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            style = if (shouldShowFetchingScore) {
                                // The fetching "vs" uses the smaller label style. The bold 16sp
                                // number style is kept for real scores.
                                BilliardTheme.typography.labelExtraSmall.asSingleLine()
                            } else {
                                BilliardTheme.typography.numberH1.asSingleLine()
                                    .copy(
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                            },
                            color = MatchItemPalette.scoreGreen
                        )
                    }
                }
                Spacer(modifier = Modifier.height(21.dp))
                MatchStatusPills(model, true)
            }
            PlayerHistoryPlayer(
                name = model.rightName,
                avatarUrl = model.rightAvatarUrl,
                avatarName = model.rightAvatarLabel,
                mirrored = true,
                hightlight = rightWinnerHighlighted,
                strengthScore = model.rightStrengthScore,
                onClick = onRightPlayerClick,
                modifier = Modifier.weight(1f)
            )
        }
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            color = BilliardTheme.colors.divider,
            thickness = 1.dp,
        )
    }
}
