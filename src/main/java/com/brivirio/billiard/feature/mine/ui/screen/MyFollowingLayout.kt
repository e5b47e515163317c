package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette

/** 我的关注布局常量。 */
internal object MyFollowingLayout {
    /**
     * Row height equals avatarSize (44dp), so the avatar fills the row height.
     */
    val rowHeight: Dp = 44.dp
    val rowSpacing: Dp = 16.dp
    val avatarSize: Dp = 44.dp
    val textBlockSpacing: Dp = 4.dp
    val flagWidth: Dp = 16.dp
    val flagHeight: Dp = 12.dp
    val emptyTopPadding: Dp = 268.dp
    val emptyHorizontalPadding: Dp = 66.dp
    /**
     * Taken from the shared palette rather than a literal color.
     */
    val placeholderColor: Color = BilliardPalette.grayCCC
}
