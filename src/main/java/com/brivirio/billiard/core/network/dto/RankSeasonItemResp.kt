package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 赛季排行榜单条记录。 */
@Serializable
data class RankSeasonItemResp(
    val rankNo: Int = 0,
    val playerCanonicalId: String = "",
    val playerName: String = "",
    val avatarUrl: String = "",
    val winRate: String = "",
    val score: Int = 0,
    val clearanceCount: Int = 0,
    val tableClearCount: Int = 0,
    val bigGold: Int = 0,
    val smallGold: Int = 0,
)
