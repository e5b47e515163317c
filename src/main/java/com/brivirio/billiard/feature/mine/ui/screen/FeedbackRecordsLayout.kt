package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette

/**
 * Sizes and colors for the feedback records list. Most colors come from the shared palette.
 */
private object FeedbackRecordsLayout {
    val PageBackground = BilliardPalette.minePageBackground
    val BrandGreen = BilliardPalette.color12B978
    val ReplyBackground = BilliardPalette.background
    /**
     * The pending tip colors are fixed values, not palette entries, so theme changes do not affect
     * them.
     */
    val PendingTipBackground = Color(0xFFFFF3E8)
    val PendingTipTextColor = Color(0xFFFF7A2F)
    val ScreenHorizontalPadding = 16.dp
    val ListVerticalPadding = 12.dp
    val CardSpacing = 12.dp
    val CardPadding = 16.dp
    val CardRadius = 12.dp
    val InnerRadius = 4.dp
    val BlockSpacing = 8.dp
    val TimeTopSpacing = 8.dp
    val PendingTipPadding = 12.dp
    val ReplyPadding = 12.dp
    val TopBarContentHeight = 44.dp
    val BackIconSize = 24.dp
    val DividerHeight = 1.dp
}
