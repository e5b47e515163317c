package com.brivirio.billiard.core.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color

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
    when (variant) {
        // This layout gets no replay or live callbacks, title trailing slot, divider settings,
        // time label alpha or reservation hole callback, so those arguments have no effect on
        // player history rows.
        BilliardMatchListItemVariant.PlayerHistory -> PlayerHistoryMatchListItem(
            item,
            modifier,
            onClick,
            onReservationClick,
            onLeftPlayerClick,
            onRightPlayerClick,
        )
        // Search rows drop titleTrailing and timeLabelAlpha, and every other argument is passed
        // through.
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
        // Expanded is the only layout that receives timeLabelAlpha, so setting it for any other
        // variant does nothing.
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
