package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 项目分组列表请求体
 * @property gameType 游戏类型
 */
@Serializable
data class EventGroupListReq(
    val gameType: String = ""
)
