package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette

/** 我的关注布局常量。 */
internal object MyFollowingLayout {
    /**
     * Row height equals AvatarSize (44dp), so the avatar fills the row height.
     */
    val RowHeight: Dp = 44.dp
    val RowSpacing: Dp = 16.dp
    val AvatarSize: Dp = 44.dp
    val TextBlockSpacing: Dp = 4.dp
    val FlagWidth: Dp = 16.dp
    val FlagHeight: Dp = 12.dp
    val EmptyTopPadding: Dp = 268.dp
    val EmptyHorizontalPadding: Dp = 66.dp
    /**
     * Taken from the shared palette rather than a literal color.
     */
    val PlaceholderColor: Color = BilliardPalette.grayCCC
}
