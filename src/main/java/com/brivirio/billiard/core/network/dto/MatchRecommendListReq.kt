package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 约局推荐分页请求。 */
@Serializable
data class MatchRecommendListReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = "",
)
