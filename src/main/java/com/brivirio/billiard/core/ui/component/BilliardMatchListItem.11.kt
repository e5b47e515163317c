package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

// Centre column of a match item: the VS label, the reservation bell, the hidden score icon or the score text.
@Composable
private fun MatchCenter(
    model: BilliardMatchListItemUiModel,
    onReservationClick: (() -> Unit)?,
    expanded: Boolean,
    scoreHidden: Boolean = false,
    onRevealScore: (() -> Unit)? = null,
    onReservationHole: ((Rect) -> Unit)? = null,
) {
    // The minimum width keeps the centre column the same size whichever content it shows.
    Box(
        modifier = Modifier
            .widthIn(min = MatchItemLayout.compactCenterWidth)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Checked before the Upcoming status, so a match still fetching its score shows VS
        // whatever its status.
        if (model.status.shouldShowFetchingScore(model.fetchingScore)) {
            Text(
                text = "VS",
                color = MatchItemPalette.scoreGreen,
                maxLines = 1,
                style = BilliardTheme.typography.numberH1.asSingleLine().copy(
                    fontSize = 16.sp,
                    fontWeight = if (expanded) FontWeight.Medium else FontWeight.Normal,
                ),
            )
        } else if (model.status == MatchStatus.Upcoming) {
            // Submitting is checked before reserved, so the in-progress description wins while a
            // request is pending.
            val contentDescriptionRes = when {
                model.reservationSubmitting -> R.string.common_match_booking_submitting
                model.reserved -> R.string.common_match_booking_reserved
                else -> R.string.common_match_booking
            }
            // Applied to the full touch-target box, not the icon, so the reported guide hole
            // covers the whole tappable area in window coordinates.
            val guideHoleModifier = onReservationHole
                ?.let { callback -> Modifier.onGloballyPositioned { callback(it.guideHoleInWindow()) } }
                ?: Modifier
            // With no callback the bell is not clickable at all; while a reservation is
            // submitting, taps are ignored so it cannot be sent twice.
            val actionModifier = onReservationClick
                ?.let { callback ->
                    Modifier.clickable(
                        enabled = !model.reservationSubmitting,
                        role = Role.Button,
                        onClick = callback,
                    )
                }
                ?: Modifier
            // The test tag includes the match id so each item's bell can be found on its own.
            Box(
                modifier = Modifier
                    .size(MatchItemLayout.bellTouchTarget)
                    .testTag("billiard_match_reservation_${model.id}")
                    .then(guideHoleModifier)
                    .then(actionModifier),
                contentAlignment = Alignment.Center,
            ) {
                BilliardBookingBellIcon(
                    reserved = model.reserved,
                    contentDescription = stringResource(contentDescriptionRes),
                    modifier = Modifier.size(MatchItemLayout.bellWidth, MatchItemLayout.bellHeight),
                )
            }
        } else {
            // Hiding only applies once the match is neither fetching nor upcoming.
            if (scoreHidden) {
                HiddenMatchScoreIcon(size = 18.dp, onClick = onRevealScore)
            } else {
                Text(
                    text = model.scoreText,
                    color = MatchItemPalette.scoreGreen,
                    maxLines = 1,
                    style = BilliardTheme.typography.numberH1.asSingleLine().copy(
                        fontSize = 16.sp,
                        fontWeight = if (expanded) FontWeight.Medium else FontWeight.Normal,
                    ),
                )
            }
        }
    }
}
