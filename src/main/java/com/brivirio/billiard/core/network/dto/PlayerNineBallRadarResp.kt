package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 球员详情（九球项）雷达图
 */
@Serializable
data class PlayerNineBallRadarResp(
    val winRate: String? = null,
    val frameWinRate: String? = null,
    val foulForcingRate: String? = null,
    val smallGoldRate: String? = null,
    val bigGoldRate: String? = null,
    val violationRate: String? = null
)
