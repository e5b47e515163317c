package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 历史系列赛分页 Req。
 *
 * @deprecated 使用 GET event/history/page V2 接口，请求参数改为 Query
 */
@Deprecated("使用 GET event/history/page V2 接口，请求参数改为 Query")
@Serializable
data class ContestHistoryListReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = "",
    val seriesId: String = "",
)
