/*
 * Kotlinx-serializable join flag and tab list, which decode to false and an empty list when
 * absent.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BattleJoinAndTabsResp(
    val canJoin: Boolean = false,
    val tabs: List<EventTabStatusVo> = emptyList()
)
