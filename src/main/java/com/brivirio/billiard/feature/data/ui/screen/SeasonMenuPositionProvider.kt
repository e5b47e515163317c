/*
 * Positions a popup at a fixed horizontal inset from the window's end edge, whatever the anchor's
 * x. Vertically it sits at the anchor's top plus yOffsetPx.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class SeasonMenuPositionProvider(
    private val endInsetPx: Int,
    private val yOffsetPx: Int
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // 菜单贴在窗口结束侧，RTL 时结束侧在左边
        val x = if (layoutDirection == LayoutDirection.Rtl) {
            endInsetPx
        } else {
            // Example: a window of 1080, a popup of 300 and an inset of 24 give x = 756, which
            // leaves 24px on the right. A popup wider than the width minus the inset gives a
            // negative x.
            windowSize.width - popupContentSize.width - endInsetPx
        }
        return IntOffset(
            x = x,
            y = anchorBounds.top + yOffsetPx
        )
    }
}
