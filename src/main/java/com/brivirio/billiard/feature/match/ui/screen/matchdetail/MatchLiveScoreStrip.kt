/*
 * Draws the live score strip at the top of a match detail screen from a single MatchDetail. The
 * strip has two rows. The first has two tappable player cards, mirrored on the left and right,
 * around the race format. The second, drawn by LikeScoreBar, shows the support percentages, the
 * score and a two-colour support bar. Taps on a player card or a support area pass that player's
 * id to the caller's callback. The score can be replaced by icons when the match status, combined
 * with the user's hide-ended-score setting, says so, and tapping the score calls the reveal
 * callback from rememberMatchScoreRevealControl.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchPlayerProfile
import com.brivirio.billiard.core.ui.component.HiddenMatchScoreIcon
import com.brivirio.billiard.core.ui.component.formatPlayerStrengthScore
import com.brivirio.billiard.core.ui.component.rememberHideEndedMatchScoreEnabled
import com.brivirio.billiard.core.ui.component.rememberMatchScoreRevealControl
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R
import java.util.Locale
import kotlin.ranges.coerceAtLeast

internal val MatchDetailPlayerAreaHeight = 225.dp

/**
 * Fixed height of the player row, so the cards and the centre race-format column share one
 * vertical centre line.
 */
internal val MatchLiveScorePlayerRowHeight = 76.dp

@Composable
internal fun MatchLiveScoreStrip(
    detail: MatchDetail,
    onPlayerClick: (String) -> Unit,
    onSupportClick: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The strip background is painted once on the outer column, so the player row and the support
    // bar sit on the same colour.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MatchDetailTokens.scoreStripBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(MatchLiveScorePlayerRowHeight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Matching spacers at both ends of the row give equal outer margins. Without the one
            // at the end, the right card would touch the edge.
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingLarge))
            // The left card and the right wrapper both take weight 1f. They split the leftover
            // width evenly, which keeps the race-format column in the horizontal centre whatever
            // the name lengths are.
            CompactPlayer(
                profile = detail.leftPlayer,
                horizontal = Alignment.Start,
                onClick = { onPlayerClick(detail.leftPlayer.playerId) },
                modifier = Modifier.weight(1f)
            )
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingExtraSmall)
            ) {
                // A blank race format draws no text. The column then takes only its horizontal
                // padding, so the two cards still meet near the centre.
                if (detail.raceFormat.isNotBlank()) {
                    Text(
                        text = detail.raceFormat,
                        style = BilliardTheme.typography.subtitle2.asSingleLine(),
                        color = BilliardTheme.colors.onPrimary,
                        maxLines = 1
                    )
                }
            }
            // The right card sits in an end-arranged row of weight 1f. That row is the right half
            // of the player row, and the card inside it fills that half.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                CompactPlayer(
                    profile = detail.rightPlayer,
                    horizontal = Alignment.End,
                    onClick = { onPlayerClick(detail.rightPlayer.playerId) },
                    modifier = Modifier.weight(1f)
                )
            }
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingLarge))
        }

        // The hide setting is read first because shouldHideEndedScore takes it as input. The
        // decision and the match id then go to rememberMatchScoreRevealControl.
        val hideEndedMatchScoreEnabled = rememberHideEndedMatchScoreEnabled()
        // The control supplies both the hidden flag and the reveal callback. The bar needs the two
        // together to swap the score for icons and to reveal it on tap.
        val scoreHidden = rememberMatchScoreRevealControl(
            detail.status.shouldHideEndedScore(hideEndedMatchScoreEnabled),
            detail.id
        )
        // The raw support rates go in as ratios. LikeScoreBar turns them into percentages itself
        // and also uses them directly as bar weights.
        LikeScoreBar(
            leftScore = detail.leftScore,
            rightScore = detail.rightScore,
            scoreHidden = scoreHidden.hidden,
            onRevealScore = scoreHidden.onReveal,
            leftRatio = detail.support.playerASupportRate.toFloat(),
            rightRatio = detail.support.playerBSupportRate.toFloat(),
            leftPlayerId = detail.leftPlayer.playerId,
            rightPlayerId = detail.rightPlayer.playerId,
            onSupportClick = onSupportClick
        )
    }
}

/**
 * Draws one player's avatar and name block, mirrored by the alignment it is given. Alignment.Start
 * puts the avatar first. Any other alignment is treated as the end side and puts the avatar last,
 * so both avatars sit at the outer edges.
 */
@Composable
private fun CompactPlayer(
    profile: MatchPlayerProfile,
    horizontal: Alignment.Horizontal,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Despite its name, this holds an Alignment.Horizontal, not a TextAlign. It is passed on as
    // the name column's horizontal alignment.
    val textAlign = if (horizontal == Alignment.Start) {
        Alignment.Start
    } else {
        Alignment.End
    }
    // The card is clickable only when the player id is not blank, so a player with no id never
    // calls onPlayerClick.
    Row(
        modifier = modifier.clickable(enabled = profile.playerId.isNotBlank(), onClick = onClick),
        horizontalArrangement = if (horizontal == Alignment.Start) {
            Arrangement.Start
        } else {
            Arrangement.End
        },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The start side puts the avatar before the names and the end side reverses the order. The
        // flagAfterName argument follows the same choice, so the names' arrangement and text
        // alignment match the side.
        if (horizontal == Alignment.Start) {
            CompactAvatar(profile)
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
            CompactNameColumn(profile, horizontalAlignment = textAlign, flagAfterName = true)
        } else {
            CompactNameColumn(profile, horizontalAlignment = textAlign, flagAfterName = false)
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
            CompactAvatar(profile)
        }
    }
}

/**
 * Draws a circular avatar of fixed size. A text label is drawn first and the image is layered over
 * it in the same Box.
 */
@Composable
private fun CompactAvatar(profile: MatchPlayerProfile) {
    Box(
        modifier = Modifier
            .size(MatchLiveScoreStripLayout.avatarSize)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
            .background(BilliardTheme.colors.divider),
        contentAlignment = Alignment.Center
    ) {
        // Falls back to the first character of the name when avatarLabel is blank. If the name is
        // empty too, take(1) yields an empty string and the circle shows only its background.
        Text(
            text = profile.avatarLabel.ifBlank { profile.name.take(1) },
            style = BilliardTheme.typography.caption.asSingleLine(),
            color = BilliardTheme.colors.onSurface
        )
        // The image is added after the label, so once it loads it covers the label. With a blank
        // URL no image is requested and the label stays visible.
        if (profile.avatarUrl.isNotBlank()) {
            AsyncImage(
                model = profile.avatarUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Stacks the player name, an optional short name and an optional strength chip.
 * horizontalAlignment decides which edge they line up on.
 */
@Composable
private fun CompactNameColumn(
    profile: MatchPlayerProfile,
    horizontalAlignment: Alignment.Horizontal,
    flagAfterName: Boolean
) {
    Column(horizontalAlignment = horizontalAlignment) {
        Row(
            horizontalArrangement = if (flagAfterName) {
                Arrangement.Start
            } else {
                Arrangement.End
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Limited to one line with an ellipsis. A long name is cut short instead of pushing
            // the avatar out of the card's weighted width.
            Text(
                text = profile.name,
                style = BilliardTheme.typography.caption
                    .copy(fontWeight = FontWeight.Bold)
                    .asSingleLine(),
                color = BilliardTheme.colors.onPrimary,
                textAlign = if (flagAfterName) TextAlign.Start else TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // Locale.ROOT makes the upper-casing independent of the device language, so the same short
        // name always shows the same letters.
        if (profile.shortName.isNotBlank()) {
            Text(
                text = profile.shortName.uppercase(Locale.ROOT),
                style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
                color = BilliardPalette.gray666,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The strength chip appears only when strengthScore is not null. formatPlayerStrengthScore
        // turns the number into the shown text.
        profile.strengthScore?.let { score ->
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
            Row(
                modifier = Modifier
                    .height(18f.dp)
                    .background(
                        color = Color.White.copy(alpha = 0.21f),
                        shape = RoundedCornerShape(BilliardTheme.dimens.radiusTiny)
                    ),
                horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The spacers here and at the chip's end, together with spacedBy, act as inner
                // padding. This keeps the label and the score off the chip's rounded edges.
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall4))
                Text(
                    text = stringResource(R.string.strength),
                    style = BilliardTheme.typography.superLabelExtraSmall500.asSingleLine(),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = formatPlayerStrengthScore(score),
                    style = BilliardTheme.typography.numberH1
                        .copy(fontSize = 12.sp)
                        .asSingleLine(),
                    color = BilliardPalette.color12B978,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall4))
            }
        }
    }
}

/**
 * Draws nothing when flagUrl is blank, so callers can pass an empty URL without checking it first.
 * Otherwise the image is stretched with FillBounds to the fixed flag size from
 * MatchLiveScoreStripLayout.
 */
@Composable
internal fun PlayerFlag(
    flagUrl: String,
    contentDescription: String,
    modifier: Modifier = Modifier
) {
    if (flagUrl.isBlank()) return
    AsyncImage(
        model = flagUrl,
        contentDescription = contentDescription,
        contentScale = ContentScale.FillBounds,
        modifier = modifier.size(
            width = MatchLiveScoreStripLayout.flagWidth,
            height = MatchLiveScoreStripLayout.flagHeight
        )
    )
}

/**
 * Draws a support row (left share, score, right share) above a thin bar split in the two sides'
 * colours. scoreHidden swaps both scores for icons, and onRevealScore, if given, is called when
 * the score area is tapped.
 */
@Composable
private fun LikeScoreBar(
    leftScore: Int,
    rightScore: Int,
    scoreHidden: Boolean = false,
    onRevealScore: (() -> Unit)? = null,
    leftRatio: Float,
    rightRatio: Float,
    leftPlayerId: String,
    rightPlayerId: String,
    onSupportClick: (String) -> Unit
) {
    // Guard against division by zero when neither side has support yet.
    val supportTotal = (leftRatio + rightRatio).coerceAtLeast(0.0001f)
    // Each side is divided by the total and truncated toward zero. For example, 3 and 1 give 75
    // and 25. Ratios of 1 and 2 give 33 and 66, so the two can add up to less than 100. With both
    // at zero, the floored total gives 0 and 0.
    val leftPercent = (leftRatio / supportTotal * 100).toInt()
    val rightPercent = (rightRatio / supportTotal * 100).toInt()

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // Both support areas take weight 1f and the score box takes at least scoreCenterWidth, so
        // the score stays centred between the two areas.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(MatchLiveScoreStripLayout.supportBarHeight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The left background image is drawn first at a fixed 92 by 36 dp in the top-start
            // corner. The clickable row that follows fills the whole box on top of it.
            Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(R.drawable.ic_like_left),
                    contentDescription = null,
                    modifier = Modifier.size(width = 92.dp, height = 36.dp),
                    contentScale = ContentScale.FillBounds
                )
                // clickable comes before padding, so the whole box, including the padded strip, is
                // the tap target. The padding only moves the icon and percentage inward. A blank
                // player id turns the tap off.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(enabled = leftPlayerId.isNotBlank()) { onSupportClick(leftPlayerId) }
                        .padding(start = BilliardTheme.dimens.spacingLarge),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_like),
                        contentDescription = stringResource(R.string.match_detail_support),
                        modifier = Modifier.size(MatchLiveScoreStripLayout.likeIconSize),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                    Text(
                        text = stringResource(R.string.match_detail_support_percent, leftPercent),
                        style = BilliardTheme.typography.labelSmall.asSingleLine(),
                        color = Color.White
                    )
                }
            }
            Box(
                modifier = Modifier
                    .widthIn(min = MatchLiveScoreStripLayout.scoreCenterWidth)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                // The score row is always clickable. With a null onRevealScore the tap runs an
                // empty lambda, and when the score is already shown the tap still calls
                // onRevealScore.
                Row(
                    modifier = Modifier.clickable(role = Role.Button, onClick = onRevealScore ?: {}),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // When hidden, each score becomes an 18 dp icon in a same-size box, so both
                    // sides keep an equal size around the dash.
                    if (scoreHidden) {
                        Box(modifier = Modifier.size(18.dp), contentAlignment = Alignment.Center) {
                            HiddenMatchScoreIcon(
                                size = 18.dp,
                                tint = if (scoreHidden) {
                                    Color(0xFF6E737A)
                                } else {
                                    Color.White
                                }
                            )
                        }
                    } else {
                        // Each score gets a fixed 60 dp width. The left score aligns to its end
                        // and the right to its start, so the digits sit right beside the dash and
                        // the dash stays centred as scores grow.
                        Text(
                            text = leftScore.toString(),
                            style = BilliardTheme.typography.numberH1.copy(fontSize = 22.sp).asSingleLine(),
                            color = BilliardTheme.colors.onPrimary,
                            textAlign = TextAlign.End,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier.width(60.dp)
                        )
                    }
                    // The dash between the scores takes the same colour as the hidden icons while
                    // the score is hidden, and white otherwise.
                    Spacer(
                        modifier = Modifier
                            .width(6.dp)
                            .height(2.dp)
                            .background(color = if (scoreHidden) Color(0xFF6E737A) else Color.White)
                    )
                    if (scoreHidden) {
                        Box(modifier = Modifier.size(18.dp), contentAlignment = Alignment.Center) {
                            HiddenMatchScoreIcon(
                                size = 18.dp,
                                tint = if (scoreHidden) {
                                    Color(0xFF6E737A)
                                } else {
                                    Color.White
                                }
                            )
                        }
                    } else {
                        Text(
                            text = rightScore.toString(),
                            style = BilliardTheme.typography.numberH1.copy(fontSize = 22.sp).asSingleLine(),
                            color = BilliardTheme.colors.onPrimary,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier.width(60.dp)
                        )
                    }
                }
            }
            // Mirrors the left support area. The background is aligned to the top-end corner, the
            // content is arranged toward the end, and the padding sits on the end side.
            Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(R.drawable.ic_like_right),
                    contentDescription = null,
                    modifier = Modifier
                        .size(width = 92.dp, height = 36.dp)
                        .align(Alignment.TopEnd),
                    contentScale = ContentScale.FillBounds
                )
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(enabled = rightPlayerId.isNotBlank()) { onSupportClick(rightPlayerId) }
                        .padding(end = BilliardTheme.dimens.spacingLarge),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.match_detail_support_percent, rightPercent),
                        style = BilliardTheme.typography.labelSmall.asSingleLine(),
                        color = Color.White
                    )
                    Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                    Image(
                        painter = painterResource(R.drawable.ic_like),
                        contentDescription = stringResource(R.string.match_detail_support),
                        modifier = Modifier.size(MatchLiveScoreStripLayout.likeIconSize),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
        // The bottom bar is spacingExtraSmall tall. Two fixed 91 dp end pieces frame a middle part
        // whose split follows the support ratios.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(BilliardTheme.dimens.spacingExtraSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The fixed end pieces keep a band of each side's colour visible even when one side
            // has no support.
            Box(
                modifier = Modifier
                    .width(91.dp)
                    .fillMaxHeight()
                    .background(BilliardPalette.color12B978)
            )
            // Weights must be positive, so a zero ratio falls back to weight 1 when both are zero.
            // Otherwise a zero side is left out.
            if (leftRatio > 0f || rightRatio == 0f) {
                // Weights use the raw ratios, not the percentages, and only their proportion
                // matters. For example, 0.7 and 0.3 split the middle width 7 to 3. Left 0 with
                // right 5 drops the left piece, so the right colour fills the middle.
                Box(
                    modifier = Modifier
                        .weight(if (leftRatio == 0f) 1f else leftRatio)
                        .fillMaxHeight()
                        .background(BilliardPalette.color12B978)
                )
            }
            // When both ratios are zero, both conditions hold and each piece gets weight 1. The
            // middle then splits into equal halves.
            if (rightRatio > 0f || leftRatio == 0f) {
                Box(
                    modifier = Modifier
                        .weight(if (rightRatio == 0f) 1f else rightRatio)
                        .fillMaxHeight()
                        .background(BilliardPalette.colorFF7A2F)
                )
            }
            Box(
                modifier = Modifier
                    .width(91.dp)
                    .fillMaxHeight()
                    .background(BilliardPalette.colorFF7A2F)
            )
        }
    }
}

@Preview
@Composable
fun MatchLiveScoreStripPreview() {
    BilliardTheme {
    }
}
