package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 选手详情：包含 eightBallRadar、eightBallCareer、nineBallRadar、nineBallCareer，均可为空 */
@Serializable
data class PlayerGameStatResp(
    val eightBallRadar: PlayerEightBallRadarResp? = null,
    val eightBallCareer: PlayerEightBallCareerResp? = null,
    val nineBallRadar: PlayerNineBallRadarResp? = null,
    val nineBallCareer: PlayerNineBallCareerResp? = null
)
