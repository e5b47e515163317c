package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 项目分组 item
 * @property eventGroupId 项目分组ID
 * @property gameType 游戏类型
 * @property groupName 分组名称
 * @property sortOrder 排序顺序
 */
@Serializable
data class EventGroupItemResp(
    val eventGroupId: String = "",
    val gameType: String = "",
    val groupName: String = "",
    val sortOrder: String = ""
)
