package com.brivirio.billiard.core.data.repository

/**
 * 九球雷达各项比率，各字段均可为 null。
 */
data class PlayerNineBallRadar(
    val winRate: Float? = null,
    val bigGoldRate: Float? = null,
    val smallGoldRate: Float? = null,
    val frameWinRate: Float? = null,
    val foulForcingRate: Float? = null,
    val violationRate: Float? = null,
)
