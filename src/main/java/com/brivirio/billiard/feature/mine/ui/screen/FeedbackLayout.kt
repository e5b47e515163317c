package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette

/**
 * Fixed sizes and colors for the feedback screen. All sizes are in dp.
 */
private object FeedbackLayout {
    val ScreenHorizontalPadding = 16.dp
    val ContentTopPadding = 16.dp
    val SectionSpacing = 24.dp
    val SectionTitleBottomSpacing = 12.dp
    val TipsTopSpacing = 8.dp
    val ChipSpacing = 8.dp
    val ChipHorizontalPadding = 12.dp
    val InputPadding = 12.dp
    val InputRadius = 8.dp
    val SubmitRadius = 8.dp
    val SubmitBottomPadding = 16.dp
    val TopBarHeight = 44.dp
    /**
     * The icon touch area is 24 by 24 dp, which is smaller than the 44 dp top bar.
     */
    val TopBarIconTouchWidthSize = 24.dp
    val TopBarIconTouchHeightSize = 24.dp
    val TopBarActionHeight = 44.dp
    val TypeChipHeight = 28.dp
    val ContentInputHeight = 140.dp
    val ContactInputHeight = 50.dp
    val SubmitButtonHeight = 48.dp
    val BorderWidth = 0.8.dp
    val RecordNoticeSize = 8.dp

    val BrandGreen = BilliardPalette.color12B978

    val InputBackground = BilliardPalette.background

    /**
     * A fixed color used for the disabled submit button. It does not come from the shared palette.
     */
    val DisabledSubmitColor = Color(0xFFD9E2DE)
}
