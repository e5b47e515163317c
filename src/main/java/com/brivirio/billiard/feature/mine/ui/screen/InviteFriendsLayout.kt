/*
 * Holds the dp constants for the invite friends page's header, cards and share row. Every value is
 * fixed rather than derived from the screen size.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Fixed sizes of the invite friends page. */
internal object InviteFriendsLayout {
    val headerHeight: Dp = 240.dp
    val headerBackHotspotX: Dp = 4.dp
    val headerBackHotspotY: Dp = 44.dp
    /**
     * The back tap target is 44dp square while the icon drawn in it is 24dp, so the touchable area
     * is larger than the visible icon.
     */
    val headerBackHotspotSize: Dp = 44.dp
    val headerBackIconWidth: Dp = 24.dp
    val headerBackIconHeight: Dp = 24.dp
    val headerTitleY: Dp = 56.dp
    val headerSloganY: Dp = 120.dp
    val headerSubtitleY: Dp = 164.dp
    val headerCardsGap: Dp = 16.dp
    val cardHeight: Dp = 96.dp
    val cardRibbonTop: Dp = 12.dp
    val cardRibbonWidth: Dp = 64.dp
    val cardRibbonHeight: Dp = 20.dp
    val cardRibbonTitleGap: Dp = 8.dp
    val cardsShareGap: Dp = 24.dp
    val shareTitleHeight: Dp = 20.dp
    val dividerThickness: Dp = 1.dp
    val shareItemGap: Dp = 48.dp
    val shareItemWidth: Dp = 64.dp
    val shareIconSize: Dp = 48.dp
    val shareBottomPadding: Dp = 32.dp
}
