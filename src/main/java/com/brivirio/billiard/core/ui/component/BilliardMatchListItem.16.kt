/*
 * Thin composable wrappers, one per match-list, player-history or preview composable, each pass
 * their parameters straight into a single call. No wrapper keeps state, branches or alters a
 * value, so whatever a wrapper receives reaches its target untouched. Each parameter list mirrors
 * its target's positional order, so a change to a target's signature must be repeated here in the
 * same order.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

// Recomposition entry points: each one re-invokes its composable with the original arguments.

@Composable
internal fun matchChannelMarkerLambda0(model: BilliardMatchChannelUiModel, style: BilliardMatchChannelMarkerStyle) {
    // Forwards model and style positionally, with nothing derived or defaulted here.
    MatchChannelMarker(model, style)
}

/**
 * Hands the channel list, marker style, compact flag and modifier to MatchChannelRow unchanged.
 */
@Composable
internal fun matchChannelRowLambda0(
    list: List<BilliardMatchChannelUiModel>,
    style: BilliardMatchChannelMarkerStyle,
    compact: Boolean,
    modifier: Modifier
) {
    MatchChannelRow(list, style, compact, modifier)
}

/**
 * Parameters and body match matchChannelRowLambda0 exactly, so both give the same MatchChannelRow
 * call for the same arguments.
 */
@Composable
internal fun matchChannelRowLambda2(
    list: List<BilliardMatchChannelUiModel>,
    style: BilliardMatchChannelMarkerStyle,
    compact: Boolean,
    modifier: Modifier
) {
    MatchChannelRow(list, style, compact, modifier)
}

@Composable
internal fun matchMetaRowLambda0(model: BilliardMatchListItemUiModel, isLive: Boolean) {
    // isLive is forwarded as given and is not derived from the model here.
    MatchMetaRow(model, isLive)
}

@Composable
internal fun matchPlayerAvatarLambda1(name: String, avatarUrl: String, isWinner: Boolean) {
    // name and avatarUrl are both String, so swapping them would still compile and give
    // MatchPlayerAvatar the URL as the name.
    MatchPlayerAvatar(name, avatarUrl, isWinner)
}

@Composable
internal fun matchPlayerNameLambda1(
    name: String,
    textAlign: TextAlign,
    isWinner: Boolean,
    isCompact: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // isWinner and isCompact share a type, so only their position keeps each flag in its own slot.
    MatchPlayerName(name, textAlign, isWinner, isCompact, onClick, modifier)
}

@Composable
internal fun matchPlayerSideLambda1(
    name: String,
    avatarUrl: String,
    subtitle: String,
    isWinner: Boolean,
    isCompact: Boolean,
    isReversed: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Three String and three Boolean parameters sit side by side, and the call relies purely on
    // position, so swapping isCompact and isReversed would compile and pass each flag into the
    // other's slot.
    MatchPlayerSide(name, avatarUrl, subtitle, isWinner, isCompact, isReversed, onClick, modifier)
}

@Composable
internal fun matchPlayersRowLambda2(
    model: BilliardMatchListItemUiModel,
    compact: Boolean,
    onFirstPlayerClick: () -> Unit,
    onSecondPlayerClick: () -> Unit,
    onMatchClick: () -> Unit,
    modifier: Modifier,
    onPlayerSelected: (Int) -> Unit
) {
    // onFirstPlayerClick, onSecondPlayerClick and onMatchClick are all () -> Unit, so their order
    // here alone decides which role each callback fills in MatchPlayersRow.
    MatchPlayersRow(model, compact, onFirstPlayerClick, onSecondPlayerClick, onMatchClick, modifier, onPlayerSelected)
}

@Composable
internal fun matchStatusPill2Lambda1(
    text: String,
    timeMillis: Long,
    color: Color?,
    isHighlighted: Boolean,
    modifier: Modifier
) {
    // color may be null and is passed on as null, leaving any null handling to MatchStatusPill2.
    MatchStatusPill2(text, timeMillis, color, isHighlighted, modifier)
}

@Composable
internal fun matchStatusPillLambda1(
    text: String,
    timeMillis: Long,
    color: Color?,
    isHighlighted: Boolean,
    textColor: Color?
) {
    // Unlike the MatchStatusPill2 wrapper, the last argument here is a nullable textColor rather
    // than a modifier.
    MatchStatusPill(text, timeMillis, color, isHighlighted, textColor)
}

@Composable
internal fun matchStatusPillsLambda1(
    model: BilliardMatchListItemUiModel,
    compact: Boolean,
    onFirstPlayerClick: () -> Unit,
    onSecondPlayerClick: () -> Unit
) {
    MatchStatusPills(model, compact, onFirstPlayerClick, onSecondPlayerClick)
}

@Composable
internal fun matchStatusPillsLambda3(model: BilliardMatchListItemUiModel, compact: Boolean) {
    // Passes only model and compact, leaving out the two player click callbacks that
    // matchStatusPillsLambda1 forwards.
    MatchStatusPills(model, compact)
}

@Composable
internal fun playerHistoryAvatarLambda1(name: String, avatarUrl: String) {
    PlayerHistoryAvatar(name, avatarUrl)
}

@Composable
internal fun playerHistoryIdentityLambda1(
    name: String,
    textAlign: TextAlign,
    horizontal: Alignment.Horizontal,
    rating: Double?,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // horizontal is an Alignment.Horizontal kept separate from textAlign, and rating may be null;
    // both pass through as received.
    PlayerHistoryIdentity(name, textAlign, horizontal, rating, onClick, modifier)
}

@Composable
internal fun playerHistoryMatchListItemLambda2(
    model: BilliardMatchListItemUiModel,
    modifier: Modifier,
    onFirstPlayerClick: () -> Unit,
    onSecondPlayerClick: () -> Unit,
    onMatchClick: () -> Unit,
    onDetailClick: () -> Unit
) {
    // modifier comes second here, ahead of four () -> Unit callbacks whose order must match
    // PlayerHistoryMatchListItem's because their types cannot tell them apart.
    PlayerHistoryMatchListItem(model, modifier, onFirstPlayerClick, onSecondPlayerClick, onMatchClick, onDetailClick)
}

@Composable
internal fun playerHistoryNameLambda1(
    name: String,
    textAlign: TextAlign,
    onClick: () -> Unit,
    modifier: Modifier
) {
    PlayerHistoryName(name, textAlign, onClick, modifier)
}

@Composable
internal fun playerHistoryPlayerLambda1(
    name: String,
    avatarUrl: String,
    subtitle: String,
    isWinner: Boolean,
    isReversed: Boolean,
    rating: Double?,
    onClick: () -> Unit,
    modifier: Modifier
) {
    PlayerHistoryPlayer(name, avatarUrl, subtitle, isWinner, isReversed, rating, onClick, modifier)
}

@Composable
internal fun playerStrengthChipLambda1(strength: Double) {
    // strength is forwarded as a plain Double with no range check here.
    PlayerStrengthChip(strength)
}

@Composable
internal fun previewMatchListItemCompactFinishedLambda0() {
    // The preview wrappers take no parameters, so each call only invokes its preview composable.
    PreviewMatchListItemCompactFinished()
}

@Composable
internal fun previewMatchListItemCompactLiveLambda0() {
    PreviewMatchListItemCompactLive()
}

@Composable
internal fun previewMatchListItemCompactUpcomingLambda0() {
    PreviewMatchListItemCompactUpcoming()
}

@Composable
internal fun previewMatchListItemExpandedLambda0() {
    PreviewMatchListItemExpanded()
}

@Composable
internal fun previewMatchListItemFetchingScoreLambda0() {
    PreviewMatchListItemFetchingScore()
}

@Composable
internal fun previewMatchListItemPlayerHistoryLambda0() {
    PreviewMatchListItemPlayerHistory()
}

@Composable
internal fun previewMatchListItemSearchLambda0() {
    PreviewMatchListItemSearch()
}

@Composable
internal fun searchMatchListItemLambda4(
    model: BilliardMatchListItemUiModel,
    modifier: Modifier,
    onItemClick: () -> Unit,
    onFirstPlayerClick: () -> Unit,
    onSecondPlayerClick: () -> Unit,
    onPlayClick: () -> Unit,
    onDetailClick: () -> Unit,
    onDismiss: () -> Unit,
    containerColor: Color?,
    isSelected: Boolean,
    onSelect: (Int) -> Unit
) {
    // Eleven positional arguments, six of them () -> Unit; if SearchMatchListItem's parameter
    // order changes, this call must be reordered to match or callbacks such as onPlayClick and
    // onDismiss would swap without a compile error.
    SearchMatchListItem(
        model, modifier, onItemClick, onFirstPlayerClick, onSecondPlayerClick, onPlayClick,
        onDetailClick, onDismiss, containerColor, isSelected, onSelect
    )
}

@Composable
internal fun winBadgeLambda1() {
    // WinBadge gets no arguments, so this wrapper has nothing to forward.
    WinBadge()
}
