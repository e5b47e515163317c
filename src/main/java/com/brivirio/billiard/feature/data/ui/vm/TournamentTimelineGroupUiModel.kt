package com.brivirio.billiard.feature.data.ui.vm

/**
 * 赛程分组单元 UI 模型：按日期分组。
 */
data class TournamentTimelineGroupUiModel(
    val dateKey: String,
    val dateLabel: String,
    val weekdayLabel: String,
    val items: List<TournamentTimelineItemUiModel>,
)
