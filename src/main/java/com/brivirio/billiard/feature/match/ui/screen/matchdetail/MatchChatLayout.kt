package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * Mixes fixed dp values with theme-backed getters. The getters read BilliardTheme.dimens, so they
 * can only be read during composition and follow the current theme.
 */
internal object MatchChatLayout {
    val HorizontalPadding = 16.dp
    val ComposerVerticalPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingMedium
    val InputHorizontalPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall
    val InputGap: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall
    val InputRadius: Dp
        @Composable
        get() = BilliardTheme.dimens.radiusMedium
    val InputTextHorizontalPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingLarge
    val InputTextVerticalPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall
    val BubbleRadius = 6.dp
    val BubbleHorizontalPadding = 12.dp
    val BubbleVerticalPadding = 10.dp
    /**
     * Opaque ARGB literal; it stays the same whatever the theme.
     */
    val BubbleBackground = Color(0xFFF6F6F6)
    val InputMinHeight = 36.dp
    val SendButtonWidth = 52.dp
    val SendButtonHeight = 32.dp
    val SendButtonBorder = 1.dp
    val SendButtonTopPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingExtraSmall
    val SendButtonRadius: Dp
        @Composable
        get() = BilliardTheme.dimens.radiusExtraLarge
    val ComposerMinHeight = 60.dp
    val ComposerShadowProximity: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall
    val DividerHeight = 1.dp
    val StatusHeight = 32.dp
}
