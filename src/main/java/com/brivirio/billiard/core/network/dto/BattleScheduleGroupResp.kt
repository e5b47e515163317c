/*
 * Kotlinx-serializable schedule group for one event; battleCount is its own field, not computed
 * from battles, and absent fields decode to empty or zero defaults.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BattleScheduleGroupResp(
    val eventCanonicalId: String = "",
    val eventName: String = "",
    val eventShortName: String = "",
    val startTime: String = "",
    val battleCount: Int = 0,
    val battles: List<BattleScheduleV2ItemResp> = emptyList()
)
