/*
 * Holds one past tournament event and its placements; short name, level and series default to
 * empty.
 */
package com.brivirio.billiard.core.data.repository

data class TournamentHistoryEvent(
    val id: String,
    val year: Int,
    val eventName: String,
    val eventShortName: String = "",
    val eventLevel: String = "",
    val city: String,
    val seriesName: String = "",
    val placements: List<TournamentHistoryPlacement>
)
