/*
 * Holds the sizes for a tournament list row: most are fixed dp values, while a few come from the
 * theme's spacing scale through composable getters, so those can only be read during composition.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme

internal object TournamentListLayout {
    /**
     * Paired with TitleLineHeightDp, a title at this line cap is 3 × 23 = 69dp tall.
     */
    const val TitleMaxLines = 3
    const val ItemContentType = "tournament"

    val oneLineItemHeight = 88.dp
    val mainContentMinHeight = 72.dp
    val ContentStart: Dp
        /**
         * This is computed again on each read rather than stored, so it follows the current theme.
         */
        @Composable get() = BilliardTheme.dimens.spacingMedium
    val ContentTop: Dp
        @Composable get() = BilliardTheme.dimens.spacingLarge14

    val contentEnd = 155.dp
    val MainContentBottom = 11.dp
    val SponsorHeight = 19.dp

    val TitleLineHeightDp = 23.dp
    val DateTop = 21.dp
    val DateBlockWidth = 53.dp
    val DateBlockHeight = 30.dp
    val DateDividerStart = 41.dp
    val DateDividerTop = 24.dp
    val DateDividerWidth = 1.dp
    val DateDividerHeight = 24.dp

    val thumbnailWidth = 129.dp
    val thumbnailHeight = 100.dp
    val thumbnailEnd: Dp
        @Composable get() = BilliardTheme.dimens.spacingMedium

    val locationHeight = 16.dp
    val LocationIconWidth = 6.dp
    val LocationIconHeight = 8.dp
    val locationIconTextGap: Dp
        @Composable get() = BilliardTheme.dimens.spacingExtraSmall3

    val ActiveStatusWidth = 46.dp
    /**
     * The status badge has two widths, 46dp for active and 38dp for finished, and both are 18dp
     * tall.
     */
    val FinishedStatusWidth = 38.dp
    val statusHeight = 18.dp
    val StatusContentStart: Dp
        @Composable get() = BilliardTheme.dimens.spacingSmall

    val dividerHorizontalPadding: Dp
        @Composable get() = BilliardTheme.dimens.spacingSmall
    val dividerHeight = 1.dp

    val LiveSignalGap = 2.dp
    val liveSignalGap4 = 6.dp
    val liveSignalHeight = 12.dp
    val LiveSignalBarWidth = 1.dp
    val LiveSignalBarSpacing = 1.dp
    /**
     * There are four bars, one per entry, so with 1dp bars and 1dp spacing a row of them spans 4 +
     * 3 = 7dp.
     */
    val LiveSignalBarHeights: List<Dp> = listOf(4.dp, 6.dp, 2.dp, 6.dp)
}
