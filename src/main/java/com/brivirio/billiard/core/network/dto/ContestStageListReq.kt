package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 赛事阶段列表请求：`eventCanonicalId` 为赛事的 canonical id。 */
@Serializable
data class ContestStageListReq(val eventCanonicalId: String = "")
