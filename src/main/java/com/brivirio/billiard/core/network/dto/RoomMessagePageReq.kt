package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 分页查询房间消息请求
 */
@Serializable
data class RoomMessagePageReq(
    val pageSize: Int = 50,     // 默认查50条
    val pageNum: Int = 1,
    val orderByColumn: String = "",
    val isAsc: String = "",
    val roomId: String = ""
)
