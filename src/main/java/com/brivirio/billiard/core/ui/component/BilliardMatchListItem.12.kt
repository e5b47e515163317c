package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme

// Returns the trimmed rule label, or null when nothing is left after trimming.
fun visibleMatchRuleLabel(ruleLabel: String): String? =
    ruleLabel.trim().takeIf { it.isNotEmpty() }

/**
 * This overload carries the click callbacks. A call passing only item and expanded resolves to the
 * two-parameter overload below, because Kotlin prefers the candidate that needs no default
 * arguments.
 */
@Composable
private fun MatchStatusPills(
    item: BilliardMatchListItemUiModel,
    expanded: Boolean,
    onReplayClick: (() -> Unit)? = null,
    onLiveClick: (() -> Unit)? = null
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium)
    ) {
        // The race-format pill comes first and is left out when the format is empty or only
        // whitespace.
        visibleMatchRuleLabel(item.raceFormat)?.let { label ->
            MatchStatusPill(
                label,
                MatchItemPalette.racePill,
                null,
                false
            )
        }
        when (item.status) {
            MatchStatus.Upcoming -> MatchStatusPill(
                stringResource(R.string.common_match_status_upcoming),
                MatchItemPalette.finishedPillFill,
                null,
                true,
                MatchItemPalette.titleGray
            )
            // Live and Replay are the only tappable statuses here. Each gets a test tag keyed by
            // item id, so every row's bubble can be found on its own.
            MatchStatus.Live -> {
                BilliardMatchStatusBubble(
                    MatchStatus.Live,
                    stringResource(R.string.common_match_status_live_streaming),
                    Modifier.testTag("billiard_match_live_${item.id}"),
                    onLiveClick
                )
            }
            MatchStatus.InProgress -> {
                BilliardMatchStatusBubble(
                    MatchStatus.InProgress,
                    stringResource(R.string.common_match_status_live_ing))
            }
            MatchStatus.Replay -> {
                BilliardMatchStatusBubble(
                    MatchStatus.Replay,
                    stringResource(R.string.common_match_status_replay),
                    Modifier.testTag("billiard_match_replay_${item.id}"),
                    onReplayClick)
            }
            MatchStatus.Finished -> {
                BilliardMatchStatusBubble(
                    MatchStatus.Finished,
                    stringResource(R.string.common_match_status_finished))
            }
        }
    }
}

/**
 * This compact variant uses tighter spacing and has no race pill and no click handling.
 */
@Composable
private fun MatchStatusPills(
    item: BilliardMatchListItemUiModel,
    expanded: Boolean
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall)
    ) {
        when (item.status) {
            // Upcoming reuses the finished fill with gray text, the same as in the other overload.
            MatchStatus.Upcoming -> MatchStatusPill(
                stringResource(R.string.common_match_status_upcoming),
                MatchItemPalette.finishedPillFill,
                null,
                true,
                MatchItemPalette.titleGray)
            MatchStatus.Live -> {
                val interactionSource = remember { MutableInteractionSource() }
                // Clip and background share the circular shape. Padding comes after background, so
                // the fill also covers the 6dp side inset. Height then fixes the badge to
                // statusHeight.
                BilliardLiveBadge2(
                    stringResource(R.string.common_match_status_live_streaming),
                    Modifier
                        .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                        .background(
                            MatchItemPalette.liveBadge,
                            RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                        )
                        .padding(horizontal = 6.dp)
                        .height(MatchItemLayout.statusHeight)
                )
            }
            MatchStatus.InProgress -> MatchStatusPill(
                stringResource(R.string.common_match_status_live_ing),
                MatchItemPalette.scoreGreen,
                null,
                true,
                Color.White,
            )
            MatchStatus.Replay -> {
                val interactionSource = remember { MutableInteractionSource() }
                MatchStatusPill2(
                    stringResource(R.string.common_match_status_replay),
                    Color.White,
                    MatchItemPalette.scoreGreen,
                    true,
                )
            }
            MatchStatus.Finished -> MatchStatusPill(
                stringResource(R.string.common_match_status_finished),
                BilliardPalette.gray999,
                Color.Transparent,
                true,
                Color.White,
            )
        }
    }
}
