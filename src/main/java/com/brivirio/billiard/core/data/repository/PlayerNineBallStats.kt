package com.brivirio.billiard.core.data.repository

/**
 * 球员九球统计：雷达数据与生涯数据。
 */
data class PlayerNineBallStats(
    val radar: PlayerNineBallRadar?,
    val career: PlayerNineBallCareer?,
)
