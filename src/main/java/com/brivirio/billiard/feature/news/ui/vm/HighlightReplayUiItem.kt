package com.brivirio.billiard.feature.news.ui.vm

/**
 * 高光复盘页 UI item（UI 层模型）。
 *
 * @property id 条目 id。
 * @property title 标题。
 * @property leftPlayer 选手1姓名。
 * @property rightPlayer 选手2姓名。
 * @property leftPlayerId 选手1 id。
 * @property rightPlayerId 选手2 id。
 * @property time 比赛时间。
 * @property coverUrl 封面地址。
 */
data class HighlightReplayUiItem(
    val id: String,
    val leftUrl: String = "",
    val rightUrl: String = "",
    val title: String = "",
    val leftPlayer: String = "",
    val rightPlayer: String = "",
    val leftPlayerId: String = "",
    val rightPlayerId: String = "",
    val time: String = "",
    val coverUrl: String = ""
)
