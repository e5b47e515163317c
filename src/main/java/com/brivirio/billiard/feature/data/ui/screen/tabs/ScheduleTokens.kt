package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.ui.graphics.Color

/**
 * 赛程 tab 私有视觉 token。
 * 仅本 tab 使用。
 */
internal object ScheduleTokens {
    /** 阶段标题 / 列表底板（#F0F4F2） */
    val sectionBackground = Color(0xFFF0F4F2)
}
