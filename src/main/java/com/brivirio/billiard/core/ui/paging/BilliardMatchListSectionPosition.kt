package com.brivirio.billiard.core.ui.paging

/**
 * 比赛列表中按日期分组的分区位置：日期键、条目数与各场比赛时间。
 */
data class BilliardMatchListSectionPosition(
    val dateKey: String,
    val itemCount: Int,
    val matchTimes: List<String> = emptyList(),
)
