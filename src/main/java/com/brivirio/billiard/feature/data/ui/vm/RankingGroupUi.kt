package com.brivirio.billiard.feature.data.ui.vm

/** 排行榜组别下拉菜单中的一项。 */
data class RankingGroupUi(val id: String, val name: String)
