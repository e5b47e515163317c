/*
 * Renders billiard match rows for lists: date headers, one match item in a compact, expanded,
 * search or player-history layout, and the pieces these layouts share. BilliardMatchListItem
 * routes on the variant to one layout composable, and each layout stacks a meta line, a pair of
 * players around a centre column, status pills and possibly a divider. The centre column shows a
 * fetching VS label, a reservation bell for upcoming matches, a hidden-score icon or the score.
 * The score text is parsed into two integers to decide which side gets a win badge, and score
 * hiding comes from rememberHideEndedMatchScoreEnabled plus a reveal control keyed by the match
 * id. Channel text maps to a kind, the kind to a colour role, and the role to a marker colour or
 * platform icon.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import java.math.BigDecimal
import java.util.Locale

/**
 * Returns the kind of the first branch that matches, in the order written, so text naming two
 * platforms takes the earlier branch, and text with none of the keywords gives Other. The
 * non-Latin keywords are looked up in the text as given and the Latin ones in a lowercased copy,
 * so "TikTok Live" lowercases to "tiktok live" and lands on Douyin.
 */
fun String.toBilliardMatchChannelKind(): BilliardMatchChannelKind {
    // Locale.ROOT keeps lowercasing independent of the device locale, so under a locale such as
    // Turkish an upper-case "BILIBILI" still lowercases to the plain "bilibili" keyword instead of
    // gaining a dotless i.
    val normalized = lowercase(Locale.ROOT)
    // The keyword that starts with a Latin letter and ends with a non-Latin one is checked in the
    // lowercased copy, so both the upper-case and lower-case forms of its first letter match.
    return when {
        "虎牙" in this || "huya" in normalized -> BilliardMatchChannelKind.Huya
        "咪咕" in this || "migu" in normalized -> BilliardMatchChannelKind.Migu
        "抖音" in this || "douyin" in normalized || "tiktok" in normalized -> BilliardMatchChannelKind.Douyin
        "b站" in normalized || "哔哩" in this || "bilibili" in normalized -> BilliardMatchChannelKind.Bilibili
        "快手" in this || "kuaishou" in normalized || "kwai" in normalized -> BilliardMatchChannelKind.Kuaishou
        "腾讯" in this || "tencent" in normalized -> BilliardMatchChannelKind.Tencent
        else -> BilliardMatchChannelKind.Other
    }
}

/**
 * Several kinds share one role: Huya and Kuaishou are Yellow, and Tencent, Douyin and Other are
 * all Red, so markers cannot tell those kinds apart. The when is an expression with no else
 * branch, so a new kind will not compile until it gets a role here.
 */
fun BilliardMatchChannelKind.toColorRole(): BilliardMatchChannelColorRole =
    when (this) {
        BilliardMatchChannelKind.Huya -> BilliardMatchChannelColorRole.Yellow
        BilliardMatchChannelKind.Kuaishou -> BilliardMatchChannelColorRole.Yellow
        BilliardMatchChannelKind.Migu -> BilliardMatchChannelColorRole.Blue
        BilliardMatchChannelKind.Bilibili -> BilliardMatchChannelColorRole.Green
        BilliardMatchChannelKind.Tencent -> BilliardMatchChannelColorRole.Red
        BilliardMatchChannelKind.Douyin -> BilliardMatchChannelColorRole.Red
        BilliardMatchChannelKind.Other -> BilliardMatchChannelColorRole.Red
    }

/**
 * Turns a date model into a label and hands it to the label overload, so both overloads draw the
 * same header for the same text.
 */
@Composable
fun BilliardMatchDateHeader(
    header: BilliardMatchDateHeaderUiModel,
    modifier: Modifier = Modifier,
    variant: BilliardMatchListItemVariant = BilliardMatchListItemVariant.Compact,
) {
    // None maps to an empty string, which the filter below drops; the other three relative dates
    // come from string resources.
    val relativeText =
        when (header.relativeDate) {
            BilliardMatchRelativeDate.Today -> stringResource(R.string.common_match_date_today)
            BilliardMatchRelativeDate.Yesterday -> stringResource(R.string.common_match_date_yesterday)
            BilliardMatchRelativeDate.Unknown -> stringResource(R.string.common_match_date_pending)
            BilliardMatchRelativeDate.None -> ""
        }
    // Blank parts are filtered out before joining, so a missing piece leaves no double or trailing
    // space; a header with relativeDate None and a blank weekday renders just its date text.
    val label =
        listOf(header.dateText, relativeText, header.weekDayText)
            .filter { it.isNotBlank() }
            .joinToString(" ")

    BilliardMatchDateHeader(
        label = label,
        modifier = modifier,
        variant = variant,
    )
}

/**
 * Draws a one-line header. The player-history variant gets a left-aligned label with a green
 * accent bar on the surface colour, and every other variant gets a centred grey caption on the
 * date-header background.
 */
@Composable
fun BilliardMatchDateHeader(
    label: String,
    modifier: Modifier = Modifier,
    variant: BilliardMatchListItemVariant = BilliardMatchListItemVariant.Compact,
) {
    if (variant == BilliardMatchListItemVariant.PlayerHistory) {
        Row(
            modifier =
                modifier
                    .fillMaxWidth()
                    .height(PlayerHistoryLayout.monthHeaderHeight)
                    .background(BilliardTheme.colors.surface)
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A small rounded bar, 3 dp by 14 dp, marks the start of the header, with a 4 dp gap
            // before the text.
            Box(
                modifier =
                    Modifier
                        .width(3.dp)
                        .height(14.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(BilliardPalette.color12B978),
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = label,
                color = Color.Black,
                maxLines = 1,
                style =
                    BilliardTheme.typography.subtitle2
                        .asSingleLine()
                        .copy(fontWeight = FontWeight.Medium),
            )
        }
    } else {
        // The height is fixed by DateHeaderHeight and the text is limited to one line, so a long
        // label is clipped rather than growing the header.
        Box(
            modifier =
                modifier
                    .fillMaxWidth()
                    .height(BilliardMatchListItemDefaults.DateHeaderHeight)
                    .background(
                        MatchItemPalette.dateHeaderBackground,
                    ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label,
                color = BilliardPalette.gray999,
                maxLines = 1,
                style = BilliardTheme.typography.caption.asSingleLine(),
            )
        }
    }
}

// Picks the layout for the given variant; any variant without its own layout falls back to the compact one.
@Composable
fun BilliardMatchListItem(
    item: BilliardMatchListItemUiModel,
    modifier: Modifier = Modifier,
    variant: BilliardMatchListItemVariant = BilliardMatchListItemVariant.Compact,
    channelMarkerStyle: BilliardMatchChannelMarkerStyle = BilliardMatchChannelMarkerStyle.Platform,
    onClick: (() -> Unit)? = null,
    onReservationClick: (() -> Unit)? = null,
    onReplayClick: (() -> Unit)? = null,
    onLiveClick: (() -> Unit)? = null,
    onLeftPlayerClick: (() -> Unit)? = null,
    onRightPlayerClick: (() -> Unit)? = null,
    titleTrailing: (@Composable () -> Unit)? = null,
    dividerColor: Color? = null,
    showDivider: Boolean = true,
    timeLabelAlpha: Float = 1f,
    onReservationHole: ((Rect) -> Unit)? = null,
) {
    // Each layout takes a different subset of the arguments: player history gets only the card,
    // reservation and player callbacks; search adds the replay, live, divider and guide-hole
    // inputs; expanded is the only layout that receives timeLabelAlpha; and the compact fallback
    // takes the rest but not that alpha.
    when (variant) {
        // The arguments are positional, so their order must match the layout's parameter list.
        // Swapping the two player callbacks would still compile and would swap which name calls
        // which handler.
        BilliardMatchListItemVariant.PlayerHistory -> PlayerHistoryMatchListItem(
            item,
            modifier,
            onClick,
            onReservationClick,
            onLeftPlayerClick,
            onRightPlayerClick,
        )
        BilliardMatchListItemVariant.Search -> SearchMatchListItem(
            item,
            modifier,
            onClick,
            onReservationClick,
            onReplayClick,
            onLiveClick,
            onLeftPlayerClick,
            onRightPlayerClick,
            dividerColor,
            showDivider,
            onReservationHole,
        )
        BilliardMatchListItemVariant.Expanded -> ExpandedMatchListItem(
            item,
            modifier,
            onClick,
            onReservationClick,
            onReplayClick,
            onLiveClick,
            onLeftPlayerClick,
            onRightPlayerClick,
            titleTrailing,
            dividerColor,
            showDivider,
            timeLabelAlpha,
            onReservationHole,
        )
        else -> CompactMatchListItem(
            item,
            modifier,
            onClick,
            onReservationClick,
            onReplayClick,
            onLiveClick,
            onLeftPlayerClick,
            onRightPlayerClick,
            titleTrailing,
            dividerColor,
            showDivider,
            onReservationHole,
        )
    }
}

enum class BilliardMatchListItemMode {
    Collapsed,
    Expanded
}

/**
 * Stacks the meta row, the players, the status pills and an optional divider in a Column, with the
 * same expandedMetaToPlayers gap above and below the players. The whole column is one click target
 * when onClick is set.
 */
@Composable
private fun ExpandedMatchListItem(
    item: BilliardMatchListItemUiModel,
    modifier: Modifier,
    onClick: (() -> Unit)?,
    onReservationClick: (() -> Unit)?,
    onReplayClick: (() -> Unit)?,
    onLiveClick: (() -> Unit)?,
    onLeftPlayerClick: (() -> Unit)?,
    onRightPlayerClick: (() -> Unit)?,
    titleTrailing: (@Composable () -> Unit)?,
    dividerColor: Color?,
    showDivider: Boolean,
    timeLabelAlpha: Float = 1f,
    onReservationHole: ((androidx.compose.ui.geometry.Rect) -> Unit)? = null,
) {
    // A null dividerColor falls back to the theme divider colour.
    val resolvedDividerColor = dividerColor ?: BilliardTheme.colors.divider
    // The test tag follows the same billiard_match_card_ pattern plus the id as the other layouts,
    // so tests find a card by id whatever its variant. The clickable is added only for a non-null
    // onClick, so a card without a handler gets no button role and no ripple.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("billiard_match_card_${item.id}")
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier),
    ) {
        ExpandedMatchMetaRow(model = item, titleTrailing = titleTrailing, timeLabelAlpha = timeLabelAlpha)
        Spacer(modifier = Modifier.height(MatchItemLayout.expandedMetaToPlayers))
        MatchPlayersRow(
            item = item,
            expanded = true,
            onReservationClick = onReservationClick,
            onLeftPlayerClick = onLeftPlayerClick,
            onRightPlayerClick = onRightPlayerClick,
            onReservationHole = onReservationHole,
        )
        Spacer(modifier = Modifier.height(MatchItemLayout.expandedMetaToPlayers))
        // The pills sit in a fixed-height box centred across the width, so the space below them
        // stays the same whichever pills the status shows.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(MatchItemLayout.statusHeight),
            contentAlignment = Alignment.Center,
        ) {
            // Named callbacks select the four-parameter MatchStatusPills, which adds the
            // race-format pill and wires the live and replay taps.
            MatchStatusPills(
                item = item,
                expanded = true,
                onReplayClick = onReplayClick,
                onLiveClick = onLiveClick,
            )
        }
        Spacer(modifier = Modifier.height(MatchItemLayout.expandedStatusToBottom))
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                thickness = MatchItemLayout.dividerHeight,
                color = resolvedDividerColor,
            )
        }
    }
}

// Search result row: date and time, the title (up to two lines), the players row, the status
// pills and an optional divider, stacked with the search spacings.
@Composable
private fun SearchMatchListItem(
    item: BilliardMatchListItemUiModel,
    modifier: Modifier,
    onClick: (() -> Unit)?,
    onReservationClick: (() -> Unit)?,
    onReplayClick: (() -> Unit)?,
    onLiveClick: (() -> Unit)?,
    onLeftPlayerClick: (() -> Unit)?,
    onRightPlayerClick: (() -> Unit)?,
    dividerColor: Color?,
    showDivider: Boolean,
    onReservationHole: ((Rect) -> Unit)?,
) {
    // The clickable comes before the top padding, so the padded strip above the date is part of
    // the tap area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("billiard_match_card_${item.id}")
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
            .padding(top = MatchItemLayout.searchTopPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A blank date or time is dropped before joining, so a row with only a time shows just the
        // time, with no leading space.
        Text(
            text = listOf(item.dateHeaderLabel, item.time).filter { it.isNotBlank() }.joinToString(" "),
            color = BilliardTheme.colors.secondaryText,
            maxLines = 1,
            style = BilliardTheme.typography.caption.asSingleLine(),
        )
        Spacer(modifier = Modifier.height(MatchItemLayout.searchDateToTitle))
        // Unlike the single-line meta in the compact layout, the title here may wrap to
        // SearchTitleMaxLines lines and ellipsizes after that.
        Text(
            text = item.metaText,
            modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingLarge),
            color = MatchItemPalette.titleGray,
            textAlign = TextAlign.Center,
            maxLines = MatchItemLayout.SearchTitleMaxLines,
            overflow = TextOverflow.Ellipsis,
            style = BilliardTheme.typography.caption,
        )
        Spacer(modifier = Modifier.height(MatchItemLayout.searchTitleToPlayers))
        // Positional arguments: false is expanded. The guide-hole callback is passed by name
        // because the modifier parameter sits before it.
        MatchPlayersRow(item, false, onReservationClick, onLeftPlayerClick, onRightPlayerClick, onReservationHole = onReservationHole)
        Spacer(modifier = Modifier.height(MatchItemLayout.searchPlayersToStatus))
        // Four arguments select the overload that adds the race-format pill and the live and
        // replay taps.
        MatchStatusPills(item, false, onReplayClick, onLiveClick)
        Spacer(modifier = Modifier.height(MatchItemLayout.searchStatusToBottom))
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth().padding(horizontal = BilliardTheme.dimens.spacingLarge),
                thickness = MatchItemLayout.dividerHeight,
                color = dividerColor ?: BilliardTheme.colors.divider,
            )
        }
    }
}


// Compact match card: a tappable background, the meta row, an optional title trailing
// slot, the players row, the status pills and an optional bottom divider.
@Composable
private fun CompactMatchListItem(
    model: BilliardMatchListItemUiModel,
    modifier: Modifier,
    onClick: (() -> Unit)?,
    onReservationClick: (() -> Unit)?,
    onReplayClick: (() -> Unit)?,
    onLiveClick: (() -> Unit)?,
    onLeftPlayerClick: (() -> Unit)?,
    onRightPlayerClick: (() -> Unit)?,
    titleTrailing: (@Composable () -> Unit)?,
    dividerColor: Color?,
    showDivider: Boolean,
    onReservationHole: ((Rect) -> Unit)? = null,
) {
    // A null dividerColor falls back to the theme divider colour.
    val dividerTint = dividerColor ?: BilliardTheme.colors.divider
    // The card has a fixed matchHeight and its children are placed by alignment plus y offsets
    // from MatchItemLayout rather than stacked, so changing one offset can move a part onto
    // another.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(MatchItemLayout.matchHeight),
    ) {
        // An empty box filling the card carries the test tag and the card click. It is the first
        // child, so the names, bell and pills drawn after it lie on top and take their own taps,
        // while taps on empty space reach this box.
        Box(
            modifier = Modifier
                .matchParentSize()
                .testTag("billiard_match_card_${model.id}")
                .then(
                    if (onClick == null) {
                        Modifier
                    } else {
                        Modifier.clickable(
                            role = Role.Button,
                            onClick = onClick,
                        )
                    },
                ),
        )
        // MatchMetaRow emits its texts straight into this Box and places them with its own
        // offsets; false keeps the compact colours.
        MatchMetaRow(model, false)
        // The trailing slot is pinned to the top end at metaTop, level with the meta line.
        if (titleTrailing != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = MatchItemLayout.metaTop,
                        end = BilliardTheme.dimens.spacingLarge,
                    ),
            ) {
                titleTrailing()
            }
        }
        // Placed from the top centre by playersTop. The modifier is the sixth positional argument
        // and the guide-hole callback the seventh.
        MatchPlayersRow(
            model,
            false,
            onReservationClick,
            onLeftPlayerClick,
            onRightPlayerClick,
            Modifier
                .align(Alignment.TopCenter)
                .offset(y = MatchItemLayout.playersTop),
            onReservationHole,
        )
        // The pills are centred in a box of statusHeight placed at statusTop.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = MatchItemLayout.statusTop)
                .height(MatchItemLayout.statusHeight),
            contentAlignment = Alignment.Center,
        ) {
            MatchStatusPills(model, false, onReplayClick, onLiveClick)
        }
        // The divider is aligned to the bottom centre, so it sits on the lower edge of
        // matchHeight.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(
                        horizontal = BilliardTheme.dimens.spacingLarge,
                    ),
                thickness = MatchItemLayout.dividerHeight,
                color = dividerTint,
            )
        }
    }
}

// Lays out the two player sides and the centre score of a match row.
// A side is marked as winner only for ended matches whose score is visible.
@Composable
private fun MatchPlayersRow(
    item: BilliardMatchListItemUiModel,
    expanded: Boolean,
    onReservationClick: (() -> Unit)?,
    onLeftPlayerClick: (() -> Unit)?,
    onRightPlayerClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onReservationHole: ((Rect) -> Unit)? = null
) {
    val hideOption = rememberHideEndedMatchScoreEnabled()
    // Whether the score starts hidden comes from the status combined with the user setting, and
    // the reveal control is keyed by the match id.
    val revealControl = rememberMatchScoreRevealControl(item.status.shouldHideEndedScore(hideOption), item.id)
    val displayHidden = revealControl.hidden
    // Only a plain hyphen splits the score: "7-5" and "7 - 5" both give 7 and 5 after trimming,
    // but a score written with another dash stays one part, so both numbers are null and no winner
    // is marked.
    val parts = item.scoreText.split("-").map { it.trim() }
    val leftScore = parts.getOrNull(0)?.toIntOrNull()
    val rightScore = parts.getOrNull(1)?.toIntOrNull()
    // Replay counts as ended, so a replayed match also shows its winner.
    val isEnded =
        item.status == MatchStatus.Finished || item.status == MatchStatus.Replay
    // The comparison is strict, so a tie such as 5-5 marks neither side. A hidden score also marks
    // neither, so a badge cannot show the result the hidden score masks.
    val leftWinner = isEnded && !displayHidden &&
        leftScore != null && rightScore != null && leftScore > rightScore
    val rightWinner = isEnded && !displayHidden &&
        leftScore != null && rightScore != null && leftScore < rightScore

    // The row is as tall as an avatar, so the names and the centre column are centred on the
    // avatars.
    Row(
        modifier = modifier
            .height(MatchItemLayout.avatarSize)
            .fillMaxWidth()
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Both sides take weight 1f, so they split what the centre leaves equally and the centre
        // stays in the middle of the row. A missing handler becomes NoPlayerNameClick, which
        // MatchPlayerName checks by identity to leave the name not clickable.
        MatchPlayerSide(
            item.leftName,
            item.leftAvatarUrl,
            item.leftAvatarLabel,
            true,
            expanded,
            leftWinner,
            onLeftPlayerClick ?: NoPlayerNameClick,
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
            onRightPlayerClick ?: NoPlayerNameClick,
            Modifier.weight(1f)
        )
    }
}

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
    // Computed once and used both for the score text and for its smaller style below.
    val shouldShowFetchingScore = model.status.shouldShowFetchingScore(model.fetchingScore)
    val hideEndedMatchScore = rememberHideEndedMatchScoreEnabled()
    // Same hidden-score setup as MatchPlayersRow, keyed by the match id.
    val scoreRevealControl = rememberMatchScoreRevealControl(
        model.status.shouldHideEndedScore(hideEndedMatchScore),
        model.id,
    )
    val scoreHidden = scoreRevealControl.hidden
    // Meta text and race format are joined with a middle dot and blank ones are dropped; if both
    // are blank the meta line is left out entirely.
    val metaText = listOf(model.metaText, model.raceFormat)
        .filter { it.isNotBlank() }
        .joinToString(" · ")
    // This split accepts a hyphen, an en dash and an em dash, so "9–4" parses to 9 and 4 here,
    // while MatchPlayersRow splits on the hyphen only.
    val scoreParts = model.scoreText.split("-", "–", "—").map(String::trim)
    val leftScore = scoreParts.getOrNull(0)?.toIntOrNull()
    val rightScore = scoreParts.getOrNull(1)?.toIntOrNull()
    // As in MatchPlayersRow, only finished or replay matches with a visible score can show a
    // winner, and a tie shows none.
    val canHighlightWinner = (model.status == MatchStatus.Finished || model.status == MatchStatus.Replay) && !scoreHidden
    val leftWinnerHighlighted = canHighlightWinner && leftScore != null && rightScore != null && leftScore > rightScore
    val rightWinnerHighlighted = canHighlightWinner && leftScore != null && rightScore != null && rightScore > leftScore
    // The date column shows dateKey, not the dateHeaderLabel that the search row uses.
    val dateText = model.dateKey
    val timeText = model.time
    // Without a handler the card gets no clickable at all and so no button role.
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
            // Start padding of 60 dp against 20 dp at the end moves the centre of the text 20 dp
            // right of the card centre.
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
        // Top alignment lines up the date column, the two players and the centre column at their
        // top edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                .padding(top = 12.dp, bottom = 16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // A fixed 34 dp tall column; a blank date shows "--" and a blank time "--:--", so the
            // column never collapses.
            Column(
                modifier = Modifier
                    .height(34.dp)
                    .width(PlayerHistoryLayout.dateColumnWidth)
                    .wrapContentSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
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
            // Left player: reverse false puts its avatar next to the centre column.
            PlayerHistoryPlayer(
                name = model.leftName,
                avatarUrl = model.leftAvatarUrl,
                avatarLabel = model.leftAvatarLabel,
                reverse = false,
                showWinBadge = leftWinnerHighlighted,
                strengthScore = model.leftStrengthScore,
                onNameClick = onLeftPlayerClick ?: NoPlayerNameClick,
                modifier = Modifier.weight(1f)
            )
            // The centre column has no weight, so its width follows its content and the two
            // players share the rest equally.
            Column(
                modifier = Modifier.padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Upcoming matches show the bell. The label prefers submitting over reserved, so a
                // reserved match with a request in flight is announced as submitting.
                if (model.status == MatchStatus.Upcoming) {
                    val bookingLabelResId = when {
                        model.reservationSubmitting -> R.string.common_match_booking_submitting
                        model.reserved -> R.string.common_match_booking_reserved
                        else -> R.string.common_match_booking
                    }
                    // The touch target is bellTouchTarget while the icon is smaller. enabled is
                    // false while reservationSubmitting is true, so taps are ignored until it
                    // clears. Unlike MatchCenter, this bell reports no guide hole.
                    Box(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .size(MatchItemLayout.bellTouchTarget)
                            .testTag("billiard_match_reservation_${model.id}")
                            .then(
                                when {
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
                    // A hidden score shows the reveal icon, which calls the reveal control; the
                    // score and the win badges stay off until then.
                    if (scoreHidden) {
                        HiddenMatchScoreIcon(
                            onClick = scoreRevealControl.onReveal,
                            modifier = Modifier.padding(top = 9.dp),
                            size = 18.dp,
                        )
                    } else {
                        // While fetching, the VS string replaces any score. Otherwise a blank
                        // score also falls back to VS, and the regex rewrites each hyphen and the
                        // spaces around it to " - ", so "7-5" and "7 -5" both read "7 - 5"; other
                        // dashes are left as they are.
                        val scoreText = when {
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
                // A fixed 21 dp gap separates the score or bell from the pills below.
                Spacer(modifier = Modifier.height(21.dp))
                // Two arguments select the overload without the race pill or tap handlers, so in
                // this layout the live and replay pills are not clickable.
                MatchStatusPills(model, true)
            }
            PlayerHistoryPlayer(
                name = model.rightName,
                avatarUrl = model.rightAvatarUrl,
                avatarLabel = model.rightAvatarLabel,
                reverse = true,
                showWinBadge = rightWinnerHighlighted,
                strengthScore = model.rightStrengthScore,
                onNameClick = onRightPlayerClick ?: NoPlayerNameClick,
                modifier = Modifier.weight(1f)
            )
        }
        // This divider is drawn on every row, 1 dp thick, with no showDivider switch.
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            color = BilliardTheme.colors.divider,
            thickness = 1.dp,
        )
    }
}

/**
 * reverse false is the left player, laid out as badge, name and avatar and pushed to the end;
 * reverse true is the right player, laid out as avatar, name and badge and pushed to the start.
 * Either way the avatars face the centre column and the win badge sits on the outer side.
 */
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
    Row(
        modifier = modifier,
        horizontalArrangement = if (reverse) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (reverse) {
            PlayerHistoryAvatar(avatarUrl = avatarUrl, avatarLabel = avatarLabel)
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            // weight(1f, fill = false) lets a long name shrink so the avatar and badge keep their
            // room, without stretching a short name.
            PlayerHistoryIdentity(
                name = name,
                strengthScore = strengthScore,
                onNameClick = onNameClick,
                textAlign = TextAlign.Start,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f, fill = false),
            )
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

/**
 * Stacks the name over the strength chip; a null strength score leaves the chip out.
 */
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
            onClick = onNameClick,
        )
        strengthScore?.let { PlayerStrengthChip(it) }
    }
}

// Plain decimal form without trailing zeros; empty for NaN or infinite scores.
fun formatPlayerStrengthScore(score: Double): String {
    // The guard matters because the text of NaN or an infinity is not a number BigDecimal accepts,
    // so the constructor below would throw NumberFormatException.
    if (!score.isFinite()) return ""
    // Going through score.toString() keeps the short decimal form instead of the exact binary
    // value BigDecimal(double) would give, so 0.1 stays 0.1. For example 85.50 becomes 85.5, 100.0
    // becomes 100 rather than 1E+2, and 1.0E10 becomes 10000000000.
    val plain = BigDecimal(score.toString()).stripTrailingZeros().toPlainString()
    return if (plain == "-0") "0" else plain
}

// Meta row of an expanded match item: time, centered meta text and an optional trailing slot.
@Composable
private fun ExpandedMatchMetaRow(
    model: BilliardMatchListItemUiModel,
    titleTrailing: (@Composable () -> Unit)? = null,
    timeLabelAlpha: Float = 1f,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // "--:--" marks a match without a known time
        if (model.time != "--:--") {
            // timeLabelAlpha fades only the time; the meta text keeps full opacity.
            Text(
                text = model.time,
                style = BilliardTheme.typography.caption.asSingleLine(),
                color = MatchItemPalette.titleGray.copy(alpha = timeLabelAlpha),
                maxLines = 1,
                modifier = Modifier.padding(start = MatchItemLayout.timeStart),
            )
        }
        // weight(1f) sets the width, so the meta text takes what the time and trailing slot leave,
        // and it may wrap to two lines before it ellipsizes.
        Text(
            text = model.metaText,
            style = BilliardTheme.typography.caption,
            color = MatchItemPalette.titleGray,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 33.dp, end = MatchItemLayout.timeStart)
                .weight(1f),
        )
        if (titleTrailing != null) {
            Box(
                modifier = Modifier.padding(end = BilliardTheme.dimens.spacingLarge),
            ) {
                titleTrailing()
            }
        } else {
            // Without a trailing slot an 80 dp spacer takes its place, so the meta text does not
            // reach the row end.
            Spacer(modifier = Modifier.width(80.dp))
        }
    }
}

// Meta row of a match item: time label and centered meta text.
@Composable
private fun MatchMetaRow(
    model: BilliardMatchListItemUiModel,
    isExpandedLayout: Boolean,
) {
    val metaTop = MatchItemLayout.metaTop
    // Both texts are emitted into the caller's layout and placed by offsets, so they rely on a Box
    // parent as in CompactMatchListItem; the time sits 18 dp down and timeStart in from the start.
    if (model.time != "--:--") {
        Text(
            text = model.time,
            style = BilliardTheme.typography.caption.asSingleLine(),
            color = if (isExpandedLayout) MatchItemPalette.titleGray else BilliardTheme.colors.secondaryText,
            maxLines = 1,
            modifier = Modifier
                .offset(x = MatchItemLayout.timeStart, y = 18.dp)
                .then(if (isExpandedLayout) Modifier.width(MatchItemLayout.expandedTimeWidth) else Modifier),
        )
    }
    // The meta line is one line and ellipsizes; its start padding uses expandedTitleStart in the
    // compact layout as well.
    Text(
        text = model.metaText,
        style = BilliardTheme.typography.caption.asSingleLine(),
        color = if (isExpandedLayout) MatchItemPalette.titleGray else BilliardTheme.colors.secondaryText,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .fillMaxWidth()
            .offset(y = metaTop)
            .padding(
                start = MatchItemLayout.expandedTitleStart,
                end = BilliardTheme.dimens.spacingLarge,
            ),
    )
}

// Stands in for a missing player handler, so the name is not made tappable and taps reach the card.
private val NoPlayerNameClick: () -> Unit = {}

/**
 * Draws a player name with an optional win badge on its outer side, 4 dp apart: for the
 * end-aligned left name the badge comes first, for the start-aligned right name it follows.
 */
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
            // The weighted spacer pushes the badge and the name to the end of the row.
            if (showWinBadge && textAlign == TextAlign.End) {
                Spacer(modifier = Modifier.weight(1f))
                WinBadge()
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.offset4))
            }
            // Long names are shortened to leave room for the win badge
            val displayName = if (name.length > 6 && showWinBadge) {
                // For example a nine-character name with a badge shows its first six characters
                // plus "...", nine characters in all; names of six or fewer characters are shown
                // whole.
                name.take(6) + "..."
            } else {
                name
            }
            // The test tag is built from the shown name, so a shortened name's tag ends in "...".
            // Identity with NoPlayerNameClick, not equality, decides clickability, so any other
            // lambda, even an empty one, makes the name a button.
            Text(
                text = displayName,
                modifier = Modifier
                    .testTag("billiard_match_player_name_$displayName")
                    .then(if (onClick === NoPlayerNameClick) Modifier else Modifier.clickable(role = Role.Button, onClick = onClick)),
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

/**
 * leftSide puts the name before the avatar and aligns it to the end, so both avatars sit next to
 * the centre column. A blank avatar label falls back to the first character of the name.
 */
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
        if (leftSide) {
            MatchPlayerName(
                name = name,
                textAlign = TextAlign.End,
                expanded = expanded,
                showWinBadge = showWinBadge,
                onClick = onNameClick,
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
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

/**
 * A fixed 20 dp red rounded square with the wins string. includeFontPadding false drops the extra
 * font padding so the glyph fits the small box, and the 1 dp bottom padding lifts it slightly.
 */
@Composable
private fun WinBadge() {
    Box(
        modifier = Modifier
            .size(20.dp)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
            .background(Color(0xFFE64A3D)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.data_wins),
            modifier = Modifier.padding(bottom = 1.dp),
            style = BilliardTheme.typography.caption.asSingleLine().copy(
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
            color = Color.White,
            maxLines = 1,
        )
    }
}

// Shows the label's first character, covered by the image when a URL is given.
@Composable
private fun MatchPlayerAvatar(url: String, label: String, expanded: Boolean) {
    Box(
        modifier = Modifier
            .size(MatchItemLayout.avatarSize)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
            .background(if (expanded) MatchItemPalette.expandedAvatar else MatchItemPalette.compactAvatar),
        contentAlignment = Alignment.Center,
    ) {
        // take(1) keeps a longer label to one character. The text is drawn before the image, so
        // wherever the image has drawn it covers the letter.
        Text(
            text = label.take(1),
            style = BilliardTheme.typography.labelSmall.asSingleLine(),
            color = if (expanded) MatchItemPalette.expandedAvatarText else MatchItemPalette.compactAvatarText,
        )
        // A blank URL composes no image, leaving only the letter.
        if (url.isNotBlank()) {
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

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
    // widthIn keeps the column at least compactCenterWidth wide, so a short score does not let the
    // player sides widen.
    Box(
        modifier = Modifier
            .widthIn(min = MatchItemLayout.compactCenterWidth)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Order of checks: a fetching score wins over everything, then an upcoming status shows
        // the bell, then the hidden flag, and only then the score text.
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
            // Label preference is submitting, then reserved, then the plain booking label.
            val contentDescriptionRes = when {
                model.reservationSubmitting -> R.string.common_match_booking_submitting
                model.reserved -> R.string.common_match_booking_reserved
                else -> R.string.common_match_booking
            }
            // When a guide-hole callback is given, every global position change of the bell box
            // reports a Rect from guideHoleInWindow, so the callback can run more than once for
            // one item.
            val guideHoleModifier = onReservationHole
                ?.let { callback -> Modifier.onGloballyPositioned { callback(it.guideHoleInWindow()) } }
                ?: Modifier
            // The tap is disabled while a reservation is submitting; with no callback the bell is
            // not clickable at all.
            val actionModifier = onReservationClick
                ?.let { callback ->
                    Modifier.clickable(
                        enabled = !model.reservationSubmitting,
                        role = Role.Button,
                        onClick = callback,
                    )
                }
                ?: Modifier
            // size comes before the hole modifier, so the reported bounds are those of the bell
            // touch target, not of the smaller icon inside it.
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
            if (scoreHidden) {
                // The icon's onClick is onRevealScore, which may be null when the caller passes
                // none.
                HiddenMatchScoreIcon(size = 18.dp, onClick = onRevealScore)
            } else {
                // The score is shown as given, without the hyphen spacing that the history layout
                // applies.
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

// Returns the trimmed rule label, or null when nothing is left after trimming.
fun visibleMatchRuleLabel(ruleLabel: String): String? =
    ruleLabel.trim().takeIf { it.isNotEmpty() }

/**
 * Shows the race-format pill first, when its trimmed label is not blank, then one pill or bubble
 * for the status. Only the live and replay bubbles get a tap callback and a test tag.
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
        visibleMatchRuleLabel(item.raceFormat)?.let { label ->
            MatchStatusPill(
                label,
                MatchItemPalette.racePill,
                null,
                false
            )
        }
        when (item.status) {
            // Upcoming is drawn directly as a pill with the finished fill and title-grey text.
            MatchStatus.Upcoming -> MatchStatusPill(
                stringResource(R.string.common_match_status_upcoming),
                MatchItemPalette.finishedPillFill,
                null,
                true,
                MatchItemPalette.titleGray
            )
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
 * Status-only pills with tighter spacing and no race pill or tap handlers. Kotlin picks this
 * overload for a two-argument call because it needs no default arguments.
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
            MatchStatus.Upcoming -> MatchStatusPill(
                stringResource(R.string.common_match_status_upcoming),
                MatchItemPalette.finishedPillFill,
                null,
                true,
                MatchItemPalette.titleGray)
            MatchStatus.Live -> {
                val interactionSource = remember { MutableInteractionSource() }
                // Styled the same as the live badge in BilliardMatchStatusBubble, but with no
                // click and no test tag.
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
            // In progress: a scoreGreen fill with white text and no border.
            MatchStatus.InProgress -> MatchStatusPill(
                stringResource(R.string.common_match_status_live_ing),
                MatchItemPalette.scoreGreen,
                null,
                true,
                Color.White,
            )
            MatchStatus.Replay -> {
                val interactionSource = remember { MutableInteractionSource() }
                // Replay: a white fill with a scoreGreen border, and MatchStatusPill2 always uses
                // scoreGreen text, giving a green outlined pill.
                MatchStatusPill2(
                    stringResource(R.string.common_match_status_replay),
                    Color.White,
                    MatchItemPalette.scoreGreen,
                    true,
                )
            }
            // Finished: a grey fill with white text; the border is transparent, so it is drawn but
            // cannot be seen.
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

@Composable
fun BilliardMatchStatusBubble(
    status: MatchStatus,
    text: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // A blank text returns before anything is drawn, so no empty pill appears.
    if (text.isBlank()) return
    // The remembered source lets clickable run with indication null, so taps give no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // The click modifier is only applied to the live badge and the replay pill.
    val interactiveModifier = if (onClick == null) {
        modifier
    } else {
        modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            role = Role.Button,
            onClick = onClick
        )
    }
    when (status) {
        MatchStatus.Upcoming -> MatchStatusPill(
            text = text,
            background = MatchItemPalette.finishedPillFill,
            border = null,
            expanded = true,
            textColor = MatchItemPalette.titleGray
        )
        // The text is passed to the badge as contentDescription.
        MatchStatus.Live -> BilliardLiveBadge2(
            contentDescription = text,
            modifier = interactiveModifier
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(MatchItemPalette.liveBadge, RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .padding(horizontal = 6.dp)
                .height(MatchItemLayout.statusHeight)
        )
        // The caller's modifier, with its click, goes last to MatchStatusPill2, which applies it
        // before its own size and shape.
        MatchStatus.Replay -> MatchStatusPill2(
            text,
            Color.White,
            MatchItemPalette.scoreGreen,
            true,
            interactiveModifier
        )
        MatchStatus.InProgress -> MatchStatusPill(
            text = text,
            background = MatchItemPalette.scoreGreen,
            border = null,
            expanded = true,
            textColor = Color.White
        )
        MatchStatus.Finished -> MatchStatusPill(
            text = text,
            background = BilliardPalette.gray999,
            border = Color.Transparent,
            expanded = true,
            textColor = Color.White
        )
    }
}

/**
 * A fixed-height rounded pill. The text colour is textColor when given, else expandedStatusText
 * for expanded pills and the palette green for compact ones; the text does not wrap and is clipped
 * at the pill edge.
 */
@Composable
private fun MatchStatusPill(
    text: String,
    background: Color,
    border: Color?,
    expanded: Boolean,
    textColor: Color? = null
) {
    val pillShape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
    // The border is drawn after the clip and background on the same pill shape, so it outlines the
    // fill.
    Box(
        modifier = Modifier
            .height(MatchItemLayout.statusHeight)
            .clip(pillShape)
            .background(background)
            .then(if (border == null) Modifier else Modifier.border(MatchItemLayout.statusBorderWidth, border, pillShape)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 6.dp),
            text = text,
            color = textColor ?: if (expanded) MatchItemPalette.expandedStatusText else BilliardPalette.color12B978,
            style = if (expanded) {
                asSingleLine(BilliardTheme.typography.labelExtraSmall)
            } else {
                asSingleLine(BilliardTheme.typography.caption)
            },
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Like MatchStatusPill, but it starts from a caller modifier, so a click added by the caller
 * covers the whole pill; its text is scoreGreen whatever the background.
 */
@Composable
private fun MatchStatusPill2(
    text: String,
    background: Color,
    border: Color?,
    expanded: Boolean,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
    Box(
        modifier = modifier
            .height(MatchItemLayout.statusHeight)
            .clip(shape)
            .background(background)
            .then(
                if (border == null) {
                    Modifier
                } else {
                    Modifier.border(MatchItemLayout.statusBorderWidth, border, shape)
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 6.dp),
            color = MatchItemPalette.scoreGreen,
            overflow = TextOverflow.Clip,
            maxLines = 1,
            // Expanded items use the smaller label style.
            style = if (expanded) {
                BilliardTheme.typography.labelExtraSmall.asSingleLine()
            } else {
                BilliardTheme.typography.caption.asSingleLine()
            },
        )
    }
}

/**
 * A horizontally scrolling list of channels, each a marker followed by its name; an empty list
 * draws nothing, not even the padding.
 */
@Composable
private fun MatchChannelRow(
    channels: List<BilliardMatchChannelUiModel>,
    markerStyle: BilliardMatchChannelMarkerStyle,
    expanded: Boolean,
    modifier: Modifier,
) {
    if (channels.isEmpty()) {
        return
    }
    // horizontalScroll comes before padding, so the padding belongs to the scrolled content and
    // scrolls with it.
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        horizontalArrangement = Arrangement.spacedBy(
            if (expanded) {
                BilliardTheme.dimens.spacingSmall
            } else {
                BilliardTheme.dimens.spacingMedium
            },
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        channels.forEach { channel ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                MatchChannelMarker(model = channel, style = markerStyle)
                // Dots sit closer to their text, offset2 apart, than platform icons, which use
                // spacingExtraSmall.
                Spacer(
                    modifier = Modifier.width(
                        if (markerStyle == BilliardMatchChannelMarkerStyle.Dot) {
                            BilliardTheme.dimens.offset2
                        } else {
                            BilliardTheme.dimens.spacingExtraSmall
                        },
                    ),
                )
                // Names are clipped, not ellipsized; a row wider than the screen scrolls instead.
                Text(
                    text = channel.name,
                    color = if (expanded) {
                        MatchItemPalette.expandedMetaText
                    } else {
                        BilliardTheme.colors.secondaryText
                    },
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                    style = BilliardTheme.typography.caption.asSingleLine(),
                )
            }
        }
    }
}

@Composable
private fun MatchChannelMarker(
    model: BilliardMatchChannelUiModel,
    style: BilliardMatchChannelMarkerStyle,
) {
    // The marker comes from the colour role, not the kind, so kinds sharing a role get the same
    // dot and the same icon.
    val colorRole = model.kind.toColorRole()
    // Dot draws a filled circle in the role colour; any other style draws the platform icon for
    // that role.
    if (style == BilliardMatchChannelMarkerStyle.Dot) {
        Box(
            modifier = Modifier
                .size(MatchItemLayout.dotMarkerSize)
                .background(
                    color = colorRole.toMarkerColor(),
                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                ),
        )
    } else {
        Image(
            painter = painterResource(colorRole.toPlatformIcon()),
            contentDescription = null,
            modifier = Modifier.size(MatchItemLayout.platformMarkerSize),
        )
    }
}

private fun BilliardMatchChannelColorRole.toMarkerColor(): Color = when (this) {
    BilliardMatchChannelColorRole.Green -> MatchItemPalette.channelGreen
    BilliardMatchChannelColorRole.Red -> MatchItemPalette.channelRed
    BilliardMatchChannelColorRole.Yellow -> MatchItemPalette.channelYellow
    BilliardMatchChannelColorRole.Blue -> MatchItemPalette.channelBlue
}

// Streaming platform icon for each channel colour role.
private fun BilliardMatchChannelColorRole.toPlatformIcon(): Int = when (this) {
    // Because the icon is chosen by role, a Kuaishou channel shows the Yellow icon, a Bilibili
    // channel the Green one and an Other channel the Red one, as mapped in toColorRole.
    BilliardMatchChannelColorRole.Green -> R.drawable.ic_match_channel_tencent
    BilliardMatchChannelColorRole.Red -> R.drawable.ic_match_channel_douyin
    BilliardMatchChannelColorRole.Yellow -> R.drawable.ic_match_channel_huya
    BilliardMatchChannelColorRole.Blue -> R.drawable.ic_match_channel_migu
}

/**
 * A label plus the formatted score in an 18 dp chip; for a non-finite score the value text is
 * empty and only the label shows.
 */
@Composable
private fun PlayerStrengthChip(score: Double) {
    Row(
        modifier = Modifier
            .height(18.dp)
            .background(BilliardPalette.colorE9F9F2, RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
            .padding(horizontal = BilliardTheme.dimens.spacingSmall8, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall)
    ) {
        Text(
            text = stringResource(R.string.common_player_strength),
            color = BilliardPalette.gray666,
            style = BilliardTheme.typography.superLabelExtraSmall500.asSingleLine(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(
            text = formatPlayerStrengthScore(score),
            color = BilliardPalette.color12B978,
            style = BilliardTheme.typography.numberH1
                .copy(fontSize = 12.sp)
                .asSingleLine(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Up to two lines with an ellipsis, tagged with the full name; clickable unless the handler is
 * NoPlayerNameClick, checked by identity.
 */
@Composable
private fun PlayerHistoryName(
    name: String,
    textAlign: TextAlign,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = if (textAlign == TextAlign.End) {
            Alignment.CenterEnd
        } else {
            Alignment.CenterStart
        }
    ) {
        Text(
            text = name,
            modifier = Modifier
                .testTag("billiard_match_player_name_$name")
                .then(if (onClick === NoPlayerNameClick) Modifier else Modifier.clickable(role = Role.Button, onClick = onClick)),
            color = Color(0xFF061A1A),
            style = BilliardTheme.typography.labelSmall.asSingleLine(),
            textAlign = textAlign,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * A circular avatar of PlayerHistoryLayout.avatarSize on the comment-menu background colour.
 */
@Composable
private fun PlayerHistoryAvatar(avatarUrl: String, avatarLabel: String) {
    Box(
        modifier = Modifier
            .size(PlayerHistoryLayout.avatarSize)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
            .background(BilliardTheme.colors.commentMenuBackground),
        contentAlignment = Alignment.Center
    ) {
        // AsyncImage is composed even for a blank URL; the label is drawn after it, so it sits on
        // top when the URL is blank.
        AsyncImage(
            model = avatarUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Without an avatar URL, the label is shown in place of the image
        if (avatarUrl.isBlank()) {
            // The full label is shown, clipped to one line, unlike MatchPlayerAvatar, which keeps
            // only the first character.
            Text(
                text = avatarLabel,
                color = BilliardTheme.colors.primary,
                style = BilliardTheme.typography.caption.asSingleLine(),
                overflow = TextOverflow.Clip,
                maxLines = 1
            )
        }
    }
}
