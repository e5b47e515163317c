/*
 * Holds the fixed sizes shared by the dynamics screen's match cards, news rows and state
 * placeholders.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.theme.BilliardTheme

internal object DynamicsLayout {
    val cardVerticalPadding = 8.dp
    /**
     * Unlike the fixed values, this one comes from the theme's dimensions, so it can only be read
     * inside a composable.
     */
    val TopSeparatorHeight: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall

    val titleToPlayersGap = 12.dp
    val matchCardHeight = 140.dp
    val playerAvatarSize = 40.dp
    val scoreWidth = 120.dp
    val livePillHeight = 24.dp
    val newsRowHeight = 94.dp
    val newsImageWidth = 106.dp
    val newsImageHeight = 70.dp
    val stateHeight = 240.dp
    val inlineErrorHeight = 48.dp
}
