package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 赛程 tab 阶段条布局常数。
 */
internal object ScheduleLayout {
    val stageBarHeight: Dp = 40.dp // 阶段条 h=40
    val stageHorizontalPadding: Dp = 16.dp // 阶段条水平内边距 16
    val stageGap: Dp = 12.dp // 阶段按钮间距 gap 12
    /**
     * Lower bound on a stage button's width, keeping short labels at least 28dp wide.
     */
    val stageMinWidth: Dp = 28.dp

    const val LoadMoreThreshold = 3
}
