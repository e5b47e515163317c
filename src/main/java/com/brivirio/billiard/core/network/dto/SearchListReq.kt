package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Search paging request; fields left at defaults are omitted unless encodeDefaults is enabled.
 */
@Serializable
data class SearchListReq(
    val pageNum:Int = 1, // 页码
    val pageSize:Int = 10, // 每页条数
    val orderByColumn:String = "", // 排序字段
    val isAsc:String = "", // 排序方向  asc 升序 desc 降序
    val keyword:String = "",
    val queryType: String = "",
)
