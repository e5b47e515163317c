/*
 * Holds fixed dimensions and colors for the feedback screen, so its composables share one set of
 * spacings, sizes and radii.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette

internal object FeedbackLayout {
    val screenHorizontalPadding = 16.dp
    val contentTopPadding = 16.dp
    val sectionSpacing = 24.dp
    val sectionTitleBottomSpacing = 12.dp
    val tipsTopSpacing = 8.dp
    val chipSpacing = 8.dp
    val chipHorizontalPadding = 12.dp
    val inputPadding = 12.dp
    val inputRadius = 8.dp
    val submitRadius = 8.dp
    val submitBottomPadding = 16.dp
    val topBarHeight = 44.dp
    /**
     * The top-bar icon touch area has separate width and height values, both 24dp, so either can
     * be changed on its own.
     */
    val topBarIconTouchWidthSize = 24.dp
    val topBarIconTouchHeightSize = 24.dp
    val topBarActionHeight = 44.dp
    val typeChipHeight = 28.dp
    val contentInputHeight = 140.dp
    val contactInputHeight = 50.dp
    val submitButtonHeight = 48.dp
    val borderWidth = 0.8.dp
    val recordNoticeSize = 8.dp

    val brandGreen = BilliardPalette.color12B978

    val inputBackground = BilliardPalette.background

    /**
     * A fixed literal rather than a BilliardPalette entry, so changes to the palette do not affect
     * it.
     */
    val disabledSubmitColor = Color(0xFFD9E2DE)
}
