/*
 * Holds one page of schedule groups, with optional up and down cursor time and id pairs.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to the defaults: an empty list and null cursors.
 */
@Serializable
data class BattleScheduleV2PageResp(
    val records: List<BattleScheduleGroupResp> = emptyList(),
    val upCursorTime: String? = null,
    val upCursorId: String? = null,
    val downCursorTime: String? = null,
    val downCursorId: String? = null,
)
