package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 赛事阶段数据传输对象。 */
@Serializable
data class ContestStageItemResp(
    val stageCanonicalId: String = "",
    val sourcePlatform: String = "",
    val stageName: String = "",
    val stageType: String = "",
    val participantsNumber: Int = 0,
    val promotionNumber: Int = 0,
    val outMode: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val groupName: String = "",
    val status: String = ""
)
