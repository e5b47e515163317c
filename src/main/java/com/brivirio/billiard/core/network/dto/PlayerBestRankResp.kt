package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 玩家在某个游戏类型维度下的最好名次
 */
@Serializable
data class PlayerBestRankResp(
    /** 最好的名次 */
    val rankNo: Int = 0,
    val playerName: String = "",
    /** 在哪一年拿到这个成绩 */
    val eventYear: Int = 0,
    val gameType: String = "",
    /** 该名次对应的比赛分组ID */
    val eventGroupId: String = "",
    /** 该名次对应的比赛分组名称 */
    val eventGroupName: String = ""
)
