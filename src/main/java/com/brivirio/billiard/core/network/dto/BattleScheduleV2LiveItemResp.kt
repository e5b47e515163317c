package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 赛程接口直播源项 DTO。
 */
@Serializable
data class BattleScheduleV2LiveItemResp(
    val liveUrl: String = "",
    val liveName: String = "",
    val bitrateName: String = "",
    val isFree: Boolean = false
)
