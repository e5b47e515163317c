package com.brivirio.billiard.feature.data.ui.vm

/**
 * 赛程模型：供 UI 直接渲染。
 */
data class TournamentTimelineUiModel(
    val eventName: String = "",
    val groups: List<TournamentTimelineGroupUiModel> = emptyList(),
)
