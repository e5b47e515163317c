package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 系列赛分页 Req。
 */
@Serializable
data class ContestListReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = "",
    val eventYear: Int = 0,
)
