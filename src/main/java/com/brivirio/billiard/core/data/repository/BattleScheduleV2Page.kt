/*
 * A page of schedule groups plus time-and-id cursors for paging in both directions.
 */
package com.brivirio.billiard.core.data.repository

data class BattleScheduleV2Page(
    val groups: List<BattleScheduleGroup>,
    val upCursorTime: String?,
    val upCursorId: String?,
    val downCursorTime: String?,
    val downCursorId: String?,
)
