package com.brivirio.billiard.feature.data.ui.vm

/** 赛季积分排行项的 UI 模型。 */
data class SeasonRankingUiItem(
    val id: String,
    val rank: Int,
    val playerId: String,
    val playerName: String,
    val avatarUrl: String,
    val winRate: String,
    val score: Int,
    val clearanceCount: Int,
    val tableClearCount: Int,
    val bigGold: Int,
    val smallGold: Int,
)
