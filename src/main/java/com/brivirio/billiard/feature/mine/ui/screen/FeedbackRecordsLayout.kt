/*
 * Holds fixed dimensions and colors for the feedback records screen. Page, brand and reply colors
 * come from BilliardPalette, while the pending-tip colors are literals.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette

internal object FeedbackRecordsLayout {
    val pageBackground = BilliardPalette.minePageBackground
    val brandGreen = BilliardPalette.color12B978
    val replyBackground = BilliardPalette.background
    /**
     * These two literals are not tied to BilliardPalette and must be updated here directly if the
     * palette changes.
     */
    val pendingTipBackground = Color(0xFFFFF3E8)
    val pendingTipTextColor = Color(0xFFFF7A2F)
    val screenHorizontalPadding = 16.dp
    val listVerticalPadding = 12.dp
    val cardSpacing = 12.dp
    val cardPadding = 16.dp
    val cardRadius = 12.dp
    val innerRadius = 4.dp
    val blockSpacing = 8.dp
    val timeTopSpacing = 8.dp
    val pendingTipPadding = 12.dp
    val replyPadding = 12.dp
    val topBarContentHeight = 44.dp
    val backIconSize = 24.dp
    val dividerHeight = 1.dp
}
