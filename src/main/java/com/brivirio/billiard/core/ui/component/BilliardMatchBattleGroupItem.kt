/*
 * Renders a best-of match group as one card. The first battle is always a normal match row, and
 * the other battles are stacked below it on the same background. When folding is allowed and the
 * group has more than BattleGroupLayout.FoldThreshold battles, the first row carries a count badge
 * that calls onToggleExpand, and the extra rows animate in and out with isExpanded; the last extra
 * row then carries a collapse badge that calls the same callback. The caller owns the expansion
 * state: these composables only read isExpanded and report taps, and each row passes its own
 * battle id or player ids to the shared callbacks.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * BO 赛事按场次展示卡片。
 *
 * - 第一场保持普通比赛行样式。
 * - 总场次超过 2 且允许折叠时，其余场次随展开状态显示或收起。
 */
@Composable
fun BilliardMatchBattleGroupItem(
    group: BilliardMatchBattleGroupUiModel,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onMatchClick: (String) -> Unit,
    onPlayerClick: (String) -> Unit,
    onReservationClick: (String) -> Unit,
    onReplayClick: ((String) -> Unit)? = null,
    onLiveClick: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier,
    variant: BilliardMatchListItemVariant = BilliardMatchListItemVariant.Compact,
    channelMarkerStyle: BilliardMatchChannelMarkerStyle = BilliardMatchChannelMarkerStyle.Platform,
    foldEnabled: Boolean = true,
    reservationHoleMatchId: String? = null,
    onReservationHole: ((Rect) -> Unit)? = null,
    battleModifier: @Composable (BilliardMatchListItemUiModel) -> Modifier = { Modifier },
) {
    val firstBattle = group.firstBattle
    // Extra rows get a dimmed time label only when the group is over the threshold and its extras
    // can be seen. That is the case either because the group is expanded or because folding is off
    // and the extras always show. For example, foldEnabled = false with a count above the
    // threshold still gives ExpandedTimeAlpha even though isExpanded is false. The value is passed
    // only to the extra rows, so the first row's label always keeps full alpha.
    val battleLabelAlpha = if (group.totalBattleCount > BattleGroupLayout.FoldThreshold && (isExpanded || !foldEnabled)) BattleGroupLayout.ExpandedTimeAlpha else 1f
    // The fold badge and animation appear only when both conditions hold. A group at or below the
    // threshold, or one with folding off, shows every extra battle without any toggle.
    val displayFoldControl = foldEnabled && group.totalBattleCount > BattleGroupLayout.FoldThreshold

    Column(modifier = modifier) {
        // battleModifier is chained after the test tag and background, so per-battle modifiers
        // from the caller add to this styling rather than replacing it. The reservation-hole
        // callback goes only to the row whose id equals reservationHoleMatchId; every other row
        // gets null.
        BilliardMatchListItem(
            item = firstBattle,
            modifier = Modifier
                .testTag("billiard_match_group_first_${group.key}")
                .background(BattleGroupPalette.firstBattleBackground)
                .then(battleModifier(firstBattle)),
            variant = variant,
            channelMarkerStyle = channelMarkerStyle,
            onClick = { onMatchClick(firstBattle.id) },
            onReservationClick = { onReservationClick(firstBattle.id) },
            onReplayClick = onReplayClick?.let { click -> { click(firstBattle.id) } },
            onLiveClick = onLiveClick?.let { click -> { click(firstBattle.id) } },
            onLeftPlayerClick = { onPlayerClick(firstBattle.leftPlayerId) },
            onRightPlayerClick = { onPlayerClick(firstBattle.rightPlayerId) },
            titleTrailing = if (displayFoldControl) {
                {
                    // The badge is the only control that expands the group. Its arrow and label
                    // follow isExpanded, and a tap flips the state through onToggleExpand.
                    BattleCountBadge(
                        count = group.totalBattleCount,
                        expanded = isExpanded,
                        onClick = onToggleExpand,
                        modifier = Modifier.testTag("billiard_match_group_toggle_${group.key}"),
                    )
                }
            } else {
                // A null titleTrailing leaves the first row's title area without any trailing
                // content.
                null
            },
            onReservationHole = if (reservationHoleMatchId == firstBattle.id) onReservationHole else null,
        )

        if (displayFoldControl) {
            // Collapsed extras are animated out with shrinkVertically. Passing onCollapseClick
            // here is what lets the last extra row show a collapse badge, so the group can be
            // folded from the bottom as well as from the top badge.
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(),
                exit = shrinkVertically(),
            ) {
                BattleGroupExtraBattles(
                    group = group,
                    variant = variant,
                    channelMarkerStyle = channelMarkerStyle,
                    onMatchClick = onMatchClick,
                    onPlayerClick = onPlayerClick,
                    onReservationClick = onReservationClick,
                    onReplayClick = onReplayClick,
                    onLiveClick = onLiveClick,
                    timeLabelAlpha = battleLabelAlpha,
                    onCollapseClick = onToggleExpand,
                    collapseTestTag = "billiard_match_group_collapse_${group.key}",
                    reservationHoleMatchId = reservationHoleMatchId,
                    onReservationHole = onReservationHole,
                    battleModifier = battleModifier,
                )
            }
        } else if (group.extraBattles.isNotEmpty()) {
            // This is the non-folding path. Because no onCollapseClick is given, no collapse badge
            // is drawn, and the rows stay visible for as long as the group has extra battles.
            BattleGroupExtraBattles(
                group = group,
                variant = variant,
                channelMarkerStyle = channelMarkerStyle,
                onMatchClick = onMatchClick,
                onPlayerClick = onPlayerClick,
                onReservationClick = onReservationClick,
                onReplayClick = onReplayClick,
                onLiveClick = onLiveClick,
                timeLabelAlpha = battleLabelAlpha,
                reservationHoleMatchId = reservationHoleMatchId,
                onReservationHole = onReservationHole,
                battleModifier = battleModifier,
            )
        }
    }
}

/**
 * Lays out every battle in group.extraBattles in order, inside a full-width column that shares the
 * first row's background so the group reads as one card. Ids are routed just as they are for the
 * first row, and the optional collapse badge is placed only on the last row.
 */
@Composable
private fun BattleGroupExtraBattles(
    group: BilliardMatchBattleGroupUiModel,
    variant: BilliardMatchListItemVariant,
    channelMarkerStyle: BilliardMatchChannelMarkerStyle,
    onMatchClick: (String) -> Unit,
    onPlayerClick: (String) -> Unit,
    onReservationClick: (String) -> Unit,
    onReplayClick: ((String) -> Unit)? = null,
    onLiveClick: ((String) -> Unit)? = null,
    timeLabelAlpha: Float = 1f,
    onCollapseClick: (() -> Unit)? = null,
    collapseTestTag: String? = null,
    reservationHoleMatchId: String? = null,
    onReservationHole: ((Rect) -> Unit)? = null,
    battleModifier: @Composable (BilliardMatchListItemUiModel) -> Modifier = { Modifier },
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BattleGroupPalette.firstBattleBackground),
    ) {
        // Only the last row gets the collapse badge. For example, with three extras the indexes
        // are 0, 1 and 2 and lastIndex is 2, so only the third row qualifies, and only if
        // onCollapseClick is non-null.
        group.extraBattles.forEachIndexed { index, battle ->
            val isLastExtra = index == group.extraBattles.lastIndex
            BilliardMatchListItem(
                item = battle,
                modifier = Modifier
                    .testTag("billiard_match_group_extra_${battle.id}")
                    .background(BattleGroupPalette.firstBattleBackground)
                    .then(battleModifier(battle)),
                variant = variant,
                channelMarkerStyle = channelMarkerStyle,
                onClick = { onMatchClick(battle.id) },
                onReservationClick = { onReservationClick(battle.id) },
                onReplayClick = onReplayClick?.let { click -> { click(battle.id) } },
                onLiveClick = onLiveClick?.let { click -> { click(battle.id) } },
                onLeftPlayerClick = { onPlayerClick(battle.leftPlayerId) },
                onRightPlayerClick = { onPlayerClick(battle.rightPlayerId) },
                titleTrailing = if (onCollapseClick != null && isLastExtra) {
                    {
                        // If no tag is given, a generic one is used, so several groups in one list
                        // would share the same tag.
                        BattleCollapseBadge(
                            onClick = onCollapseClick,
                            modifier = Modifier.testTag(collapseTestTag ?: "billiard_match_group_collapse"),
                        )
                    }
                } else {
                    // Rows other than the last one, and every row when no collapse callback is
                    // given, have no trailing content.
                    null
                },
                timeLabelAlpha = timeLabelAlpha,
                onReservationHole = if (reservationHoleMatchId == battle.id) onReservationHole else null,
            )
        }
    }
}

/**
 * Shows the localized battle count with an up or down arrow that follows expanded. The whole badge
 * is one click target with no ripple, because indication is null. The arrow has a content
 * description only in the expanded state; when collapsed it has none.
 */
@Composable
private fun BattleCountBadge(
    count: Int,
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The interaction source is remembered so the same instance is kept across recompositions
    // instead of being created anew on every pass.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .height(BattleGroupLayout.badgeHeight)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The row has the same height as the outer box, so the text and icon stay vertically
        // centered within the badge height.
        Row(
            modifier = Modifier.height(BattleGroupLayout.badgeHeight),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.common_match_battle_count, count),
                color = BattleGroupPalette.badgeText,
                textAlign = TextAlign.Center,
                style = BilliardTheme.typography.labelSmall.asSingleLine().copy(
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Icon(
                painter = painterResource(
                    if (expanded) R.drawable.ic_arrow_top_blak
                    else R.drawable.ic_arrow_bottom_blak,
                ),
                contentDescription = if (expanded) stringResource(R.string.common_match_battle_collapse) else null,
                tint = Color.Unspecified,
            )
        }
    }
}

/**
 * Always shows the collapse label with an up arrow. It uses the same height, spacing and no-ripple
 * click handling as the count badge so the two controls line up, but its text keeps the regular
 * labelSmall weight rather than SemiBold.
 */
@Composable
private fun BattleCollapseBadge(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .height(BattleGroupLayout.badgeHeight)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier.height(BattleGroupLayout.badgeHeight),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.common_match_battle_collapse),
                color = BattleGroupPalette.badgeText,
                textAlign = TextAlign.Center,
                style = BilliardTheme.typography.labelSmall.asSingleLine(),
            )
            Icon(
                painter = painterResource(R.drawable.ic_arrow_top_blak),
                contentDescription = stringResource(R.string.common_match_battle_collapse),
                tint = Color.Unspecified,
            )
        }
    }
}

/**
 * Draws a two-segment chevron on a square canvas of BattleGroupLayout.arrowSize, in the given
 * color, pointing up when expanded and down otherwise.
 */
@Composable
private fun BattleExpandArrowIcon(
    expanded: Boolean,
    color: Color,
) {
    Canvas(modifier = Modifier.size(BattleGroupLayout.arrowSize)) {
        val path = Path()
        if (expanded) {
            // In the expanded case the middle point sits at 32% of the height and the two ends at
            // 68%. On a 10×10 px canvas that runs (2, 6.8) → (5, 3.2) → (8, 6.8), so the apex is
            // above the ends and the chevron points up.
            path.moveTo(size.width * 0.20f, size.height * 0.68f)
            path.lineTo(size.width * 0.50f, size.height * 0.32f)
            path.lineTo(size.width * 0.80f, size.height * 0.68f)
        } else {
            // The collapsed case mirrors the shape vertically: the ends sit at 32% and the middle
            // at 68%, so the apex is below and the chevron points down.
            path.moveTo(size.width * 0.20f, size.height * 0.32f)
            path.lineTo(size.width * 0.50f, size.height * 0.68f)
            path.lineTo(size.width * 0.80f, size.height * 0.32f)
        }
        // The path is stroked, not filled, with a 1.2 dp line converted to pixels for the current
        // density. Round caps and joins soften the ends and the apex.
        drawPath(
            path = path,
            color = color,
            style = Stroke(
                width = 1.2.dp.toPx(),
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
            ),
        )
    }
}
