package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.ui.graphics.Color

/**
 * 时间线 tab 私有视觉 token。
 */
internal object TimelineTokens {
    /** 卡片顶条背景。 */
    val cardHeaderBackground = Color(0xFFFFFFFF)
    /** 卡片描边。 */
    val cardBorder = Color(0xFFF1F1F1)
    /** 行内分隔线（#F1F1F1）。 */
    val rowDivider = Color(0xFFF1F1F1)
}
