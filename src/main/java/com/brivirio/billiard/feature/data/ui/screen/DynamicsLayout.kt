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
    val CardVerticalPadding = 8.dp
    /**
     * Unlike the fixed values, this one comes from the theme's dimensions, so it can only be read
     * inside a composable.
     */
    val TopSeparatorHeight: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall

    val TitleToPlayersGap = 12.dp
    val MatchCardHeight = 140.dp
    val PlayerAvatarSize = 40.dp
    val ScoreWidth = 120.dp
    val LivePillHeight = 24.dp
    val NewsRowHeight = 94.dp
    val NewsImageWidth = 106.dp
    val NewsImageHeight = 70.dp
    val StateHeight = 240.dp
    val InlineErrorHeight = 48.dp
}
