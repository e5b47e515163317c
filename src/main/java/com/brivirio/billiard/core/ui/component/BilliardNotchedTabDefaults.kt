/*
 * Defines two vector shapes, a tab content panel and a selected-tab notch, along with the dp sizes
 * used around them. Each shape's path is written in fixed design units. It is scaled at draw time
 * by dividing the actual width and height by its design box, which is 390 by 12 for the panel and
 * 47 by 12 for the notch. The two axes scale separately, so a different aspect ratio stretches the
 * curves unevenly.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.shape.GenericShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Billiard 分段 Tab 的背景形状默认值。
 *
 * 仅负责 Shape 与尺寸规格，不包含业务逻辑或布局结构。
 */
internal object BilliardNotchedTabDefaults {

    private const val PanelDesignWidth: Float = 390f

    private const val PanelDesignHeight: Float = 12f

    private const val NotchDesignWidth: Float = 47f

    private const val NotchDesignHeight: Float = 12f

    private val IndicatorAreaHeight: Dp = 12.dp

    private val IndicatorSize: Dp = 9.dp

    private val NotchWidth: Dp = 47.dp

    /** 下半部分大圆角矩形背景，顶部两角为圆角。 */
    val contentPanelShape: GenericShape = GenericShape { size, _ ->
        val scaleX = size.width / PanelDesignWidth
        // For example, at 780 by 24 px both factors are 2, so the 12-unit corner becomes 24 px.
        val scaleY = size.height / PanelDesignHeight

        moveTo(12f * scaleX, 0f)
        lineTo(378f * scaleX, 0f)
        cubicTo(384.627f * scaleX, 0f, 390f * scaleX, 5.373f * scaleY, 390f * scaleX, 12f * scaleY)
        // The bottom edge is a straight line across the full width, so only the two top corners
        // are curved.
        lineTo(0f, 12f * scaleY)
        cubicTo(0f, 5.373f * scaleY, 5.373f * scaleX, 0f, 12f * scaleX, 0f)
        close()
    }

    /** 上半部分被选中项的内凹平滑弧形。 */
    val selectedNotchShape: GenericShape = GenericShape { size, _ ->
        val scaleX = size.width / NotchDesignWidth
        val scaleY = size.height / NotchDesignHeight
        // The notch centre is at 23.5, half of the 47-unit width, and the dip reaches the full
        // 12-unit depth there.
        val centerX = 23.5f * scaleX

        moveTo(centerX, 0f)
        lineTo(0f, 0f)
        // These four cubics form a symmetric dip from the left top corner down to the centre and
        // back up to the right top corner.
        cubicTo(2.35f * scaleX, 0f, 7.83624f * scaleX, 0.002449f * scaleY, 12.89f * scaleX, 5.88f * scaleY)
        cubicTo(17.9438f * scaleX, 11.7576f * scaleY, 21.4785f * scaleX, 12f * scaleY, centerX, 12f * scaleY)
        cubicTo(25.5215f * scaleX, 12f * scaleY, 29.0562f * scaleX, 11.7576f * scaleY, 34.11f * scaleX, 5.88f * scaleY)
        cubicTo(39.1638f * scaleX, 0.002449f * scaleY, 44.65f * scaleX, 0f, 47f * scaleX, 0f)
        lineTo(centerX, 0f)
        close()
    }

    val indicatorAreaHeight: Dp
        get() = IndicatorAreaHeight

    val indicatorSize: Dp
        get() = IndicatorSize

    val notchWidth: Dp
        get() = NotchWidth
}
