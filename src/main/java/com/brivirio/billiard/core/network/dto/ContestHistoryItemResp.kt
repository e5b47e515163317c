package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 赛事历史冠亚季军条目（已弃用，请使用 EventHistoryV2ItemResp）
 *
 * camelCase 字段直接映射 Kotlin 属性。
 * @deprecated 使用 [EventHistoryV2ItemResp] 替代
 */
@Deprecated("使用 EventHistoryV2ItemResp 替代")
@Serializable
data class ContestHistoryItemResp(
    val eventChampionId: String = "",
    val year: Int = 0,
    val eventName: String = "",
    val eventLevel: String = "",
    val city: String = "",
    val championName: String = "",
    val championPlayerId: String = "",
    val championAvatarUrl: String = "",
    val runnerUpName: String = "",
    val runnerUpPlayerId: String = "",
    val runnerUpAvatarUrl: String = "",
    val thirdPlaceName: String = "",
    val thirdPlayerId: String = "",
    val thirdAvatarUrl: String = "",
)
