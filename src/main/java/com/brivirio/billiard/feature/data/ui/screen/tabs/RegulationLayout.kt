package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 章程 tab 布局常数。
 */
internal object RegulationLayout {
    val segmentGap: Dp = 4.dp // 切换器两段间隙 4px
    /**
     * 48dp matches the common minimum touch target for a tappable control.
     */
    val playButtonSize: Dp = 48.dp // 视频「开始播放」圆钮 48px
}
