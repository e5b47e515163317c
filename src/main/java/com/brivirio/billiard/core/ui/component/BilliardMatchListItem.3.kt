/*
 * Builds pieces of one billiard match list row from a BilliardMatchListItemUiModel.
 * ExpandedMatchMetaRow draws the header line with a caller-supplied trailing slot and an animated
 * time label. MatchPlayersRow puts two player columns around a fixed-width centre column holding
 * the result badge, a rotated cue icon and a round reservation button, whose window bounds it
 * reports back to the caller. MatchStatusPills picks what to show from the model's MatchState and
 * the expanded flag. No state is shared between these functions; each reads only the model and
 * parameters it is given.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * Immutable row data; the image URL fields and resultText default to null, and a null resultText
 * makes MatchPlayersRow fall back to a fixed label, while state alone decides the MatchStatusPills
 * branch.
 */
data class BilliardMatchListItemUiModel(
    val id: String,
    val headerText: String,
    val timeText: String,
    val leftPlayerName: String,
    val leftPlayerIconEmoji: String?,
    val rightPlayerName: String,
    val rightPlayerIconEmoji: String?,
    val leftPlayerIconImageUrl: String? = null,
    val rightPlayerIconImageUrl: String? = null,
    val state: MatchState,
    val resultText: String? = null,
)

/**
 * Header line of an expanded row; a timeLabelAlpha below 1 both fades the time label and adds an
 * expand icon after it, so one parameter drives two visual changes.
 */
@Composable
private fun ExpandedMatchMetaRow(
    model: BilliardMatchListItemUiModel,
    titleTrailing: @Composable () -> Unit,
    timeLabelAlpha: Float = 1f,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the header all width left after the trailing slot, gap and time label
        // are measured, so a long header is ellipsized instead of pushing the time off the row.
        Box(modifier = Modifier.weight(1f)) {
            BilliardText(
                text = model.headerText,
                role = BilliardTextRole.BodySmall,
                color = BilliardTheme.colors.textOnDarkSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        titleTrailing()
        Spacer(modifier = Modifier.width(MatchItemLayout.expandedMetaTimeGap))
        // Re-animates whenever timeText changes; the sign of the String compareTo is passed on,
        // and since that comparison is lexicographic, "9:00" compared with "10:00" gives a
        // positive result even though it is the earlier time. The min width keeps a short label at
        // least expandedMetaTimeReserve wide.
        AnimatedContent(
            targetState = model.timeText,
            transitionSpec = {
                timeSlotTransformSpec(
                    targetState.compareTo(initialState),
                    BilliardMotion.TextSwap.timeLabelSlideInScale,
                    BilliardMotion.TextSwap.timeLabelSlideOutScale,
                    BilliardMotion.TextSwap.timeLabelTextSwapSpec,
                )
            },
            contentAlignment = Alignment.CenterEnd,
            label = "match_expanded_time",
        ) { targetText ->
            BilliardText(
                text = targetText,
                role = BilliardTextRole.BodySmall,
                modifier = Modifier
                    .alpha(timeLabelAlpha)
                    .widthIn(min = MatchItemLayout.expandedMetaTimeReserve),
                color = BilliardTheme.colors.textOnDarkPrimary,
                textAlign = TextAlign.End,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Strict comparison: at the default alpha of 1f no icon or extra spacer is added.
        if (timeLabelAlpha < 1f) {
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingTiny))
            Icon(
                imageVector = BilliardIcons.Expand,
                contentDescription = null,
                tint = BilliardTheme.colors.actionBorderLight,
            )
        }
    }
}

/**
 * Player row of a match item; the click callbacks default to no-ops, and
 * onReservationHoleScreenBounds is optional, so the bounds are only reported when a caller passes
 * it.
 */
@Composable
private fun MatchPlayersRow(
    model: BilliardMatchListItemUiModel,
    expanded: Boolean,
    onReservationClick: () -> Unit = {},
    onLeftPlayerClick: () -> Unit = {},
    onRightPlayerClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    onReservationHoleScreenBounds: ((androidx.compose.ui.geometry.Rect) -> Unit)? = null,
) {
    // Colour for the cue icon only: the theme's dialogupperbackground when expanded, plain white
    // when collapsed.
    val triangleCueColor = if (expanded) {
        BilliardTheme.colors.dialogupperbackground
    } else {
        Color.White
    }
    // One shared limit so both player names truncate the same way.
    val playerNameMaxLines = 1
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both player columns carry weight 1f, so they split evenly whatever width the fixed
        // centre column leaves.
        PlayerColumn(
            playerIconEmoji = model.leftPlayerIconEmoji,
            playerIconImageUrl = model.leftPlayerIconImageUrl,
            playerName = model.leftPlayerName,
            expanded = expanded,
            contentDescription = model.leftPlayerName,
            hasExplanationIcon = true,
            playerNameMaxLines = playerNameMaxLines,
            modifier = Modifier.weight(1f),
            onClick = onLeftPlayerClick,
        )
        // Fixed width keeps the centre stack aligned across rows; three equal reservationRowGap
        // spacers frame the badge and the button.
        Column(
            modifier = Modifier.width(MatchItemLayout.reservationColumnWidth),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Spacer(modifier = Modifier.height(MatchItemLayout.reservationRowGap))
            Box(
                modifier = Modifier.size(MatchItemLayout.triangleCircleSize),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = BilliardIcons.TriangleCircle,
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(MatchItemLayout.triangleCircleSize),
                )
                // Falls back to a fixed label when resultText is null; Clip cuts overflow without
                // an ellipsis, since the text sits inside the fixed triangleCircleSize box.
                BilliardText(
                    text = model.resultText ?: "\u7ed3\u7b97",
                    role = BilliardTextRole.BodySmall,
                    color = BilliardTheme.colors.textOnPrimarySecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                )
            }
            Spacer(modifier = Modifier.height(MatchItemLayout.reservationRowGap))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = MatchItemLayout.iconSize),
                contentAlignment = Alignment.Center,
            ) {
                // The square icon is turned a quarter turn counter-clockwise and stretched 5%
                // horizontally; graphicsLayer changes only drawing, so its layout slot stays
                // cueHorizontalHeight square.
                Icon(
                    imageVector = BilliardIcons.Cue,
                    contentDescription = null,
                    tint = triangleCueColor,
                    modifier = Modifier
                        .size(MatchItemLayout.cueHorizontalHeight)
                        .graphicsLayer {
                            rotationZ = -90f
                            scaleX = 1.05f
                        },
                )
                // Modifier order matters: onGloballyPositioned comes after the bottom padding, so
                // the reported window rect is the reservationButtonSize circle area without the
                // padding; shadow comes before clip so the glow is not clipped away, and clickable
                // comes after clip so the touch ripple stays inside the circle. The callback runs
                // again each time the node's global position changes.
                Box(
                    modifier = Modifier
                        .padding(bottom = MatchItemLayout.reservationButtonBottomPadding)
                        .onGloballyPositioned { coordinates ->
                            onReservationHoleScreenBounds?.invoke(coordinates.boundsInWindow())
                        }
                        .size(MatchItemLayout.reservationButtonSize)
                        .shadow(
                            MatchItemLayout.reservationButtonShadow,
                            CircleShape,
                            spotColor = Color.White.copy(alpha = 0.6f),
                            ambientColor = Color.White.copy(alpha = 0.6f),
                        )
                        .clip(CircleShape)
                        .background(Color.White)
                        .clickable(role = Role.Button, onClick = onReservationClick),
                    contentAlignment = Alignment.Center,
                ) {
                    // Fixed label in the button, drawn in the layout's dedicated reservation text
                    // colour over the white circle.
                    BilliardText(
                        text = "\u9884\u7ea6",
                        role = BilliardTextRole.BodySmall,
                        color = MatchItemLayout.reservationButtonText,
                        maxLines = 1,
                    )
                }
            }
            Spacer(modifier = Modifier.height(MatchItemLayout.reservationRowGap))
        }
        PlayerColumn(
            playerIconEmoji = model.rightPlayerIconEmoji,
            playerIconImageUrl = model.rightPlayerIconImageUrl,
            playerName = model.rightPlayerName,
            expanded = expanded,
            contentDescription = model.rightPlayerName,
            hasExplanationIcon = true,
            playerNameMaxLines = playerNameMaxLines,
            modifier = Modifier.weight(1f),
            onClick = onRightPlayerClick,
        )
    }
}

/**
 * Status area of a row; the when covers every listed MatchState, and only the expanded Live case
 * offers click targets.
 */
@Composable
private fun MatchStatusPills(
    model: BilliardMatchListItemUiModel,
    expanded: Boolean,
    onReplayClick: () -> Unit,
    onLiveClick: () -> Unit,
) {
    when (model.state) {
        // A canceled match shows nothing in this slot.
        MatchState.Canceled -> Unit

        MatchState.Live -> {
            // Expanded Live shows two pills spaced by spacingMedium, wired to onReplayClick and
            // onLiveClick; collapsed Live shows plain, non-clickable "live" text in the error
            // accent colour.
            if (expanded) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium),
                ) {
                    MatchStatusPill(
                        text = "\u5f55\u50cf",
                        onClick = onReplayClick,
                        leadingIcon = {
                            Icon(
                                imageVector = BilliardIcons.Document,
                                contentDescription = null,
                                tint = BilliardTheme.colors.actionBorderLight,
                            )
                        },
                    )
                    MatchStatusPill(
                        text = "\u76f4\u64ad",
                        onClick = onLiveClick,
                        leadingIcon = {
                            Icon(
                                imageVector = BilliardIcons.Tv,
                                contentDescription = null,
                                tint = BilliardTheme.colors.textOnDarkPrimary,
                            )
                        },
                    )
                }
            } else {
                BilliardText("live", role = BilliardTextRole.BodySmall, color = BilliardTheme.colors.errorAccent)
            }
        }

        // These four states share one branch, but Prepared is singled out with the larger Body
        // role and a different colour.
        MatchState.Prepared,
        MatchState.PrepareDone,
        MatchState.Playing,
        MatchState.ReplayEnabled,
        -> {
            if (model.state == MatchState.Prepared) {
                BilliardText(
                    text = "\u5373\u5c06\u5f00\u59cb",
                    role = BilliardTextRole.Body,
                    color = BilliardTheme.colors.dialogupperbackground,
                )
            } else {
                BilliardText(
                    text = when (model.state) {
                        // Inside this else only ReplayEnabled, PrepareDone and Playing can occur,
                        // because Prepared is handled above; the trailing else, which shows the
                        // enum name, is needed because this when is used as an expression.
                        MatchState.ReplayEnabled -> "\u56de\u653e"
                        MatchState.PrepareDone -> "\u5f00\u59cb\u51c6\u5907"
                        MatchState.Playing -> "\u6bd4\u8d5b\u4e2d"
                        else -> model.state.name
                    },
                    role = BilliardTextRole.BodySmall,
                    color = BilliardTheme.colors.textSecondary,
                )
            }
        }
    }
}

/**
 * Called twice from the expanded Live row, each time with a label, a click callback and a leading
 * icon slot.
 */
@Composable
private fun MatchStatusPill(
    text: String,
    onClick: () -> Unit,
    leadingIcon: @Composable () -> Unit,
) {
}
