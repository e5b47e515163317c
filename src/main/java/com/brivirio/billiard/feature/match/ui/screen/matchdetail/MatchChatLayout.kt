/*
 * Groups chat-screen dimensions and one bubble colour, mixing fixed dp literals with values read
 * from BilliardTheme.dimens. Properties with @Composable getters reread the theme on every access,
 * so they can only be used inside composition and follow whatever theme is current. Plain vals are
 * set once when the object initialises and can be read anywhere.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.theme.BilliardTheme

internal object MatchChatLayout {
    val horizontalPadding = 16.dp
    val composerVerticalPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingMedium
    val inputHorizontalPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall
    val inputGap: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall
    val inputRadius: Dp
        @Composable
        get() = BilliardTheme.dimens.radiusMedium
    val inputTextHorizontalPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingLarge
    val inputTextVerticalPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall
    /**
     * These bubble values are literals, not theme lookups, so they stay the same under any theme.
     */
    val bubbleRadius = 6.dp
    val bubbleHorizontalPadding = 12.dp
    val bubbleVerticalPadding = 10.dp
    val bubbleBackground = Color(0xFFF6F6F6)
    val inputMinHeight = 36.dp
    val sendButtonWidth = 52.dp
    val sendButtonHeight = 32.dp
    val sendButtonBorder = 1.dp
    /**
     * Theme-backed like the radius below it, so the send button's top padding changes with the
     * theme's extra-small spacing.
     */
    val sendButtonTopPadding: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingExtraSmall
    val sendButtonRadius: Dp
        @Composable
        get() = BilliardTheme.dimens.radiusExtraLarge
    val composerMinHeight = 60.dp
    val composerShadowProximity: Dp
        @Composable
        get() = BilliardTheme.dimens.spacingSmall
    val dividerHeight = 1.dp
    val statusHeight = 32.dp
}
