/*
 * Pairs a match summary with display date and weekday labels, plus the queried player's side and
 * win flag.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerScheduleMatch(
    val match: MatchSummary,
    val dateLabel: String,
    val weekDayLabel: String,
    val queriedPlayerSide: Int,
    val queriedPlayerWin: Boolean,
)
