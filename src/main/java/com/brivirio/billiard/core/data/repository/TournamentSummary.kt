/*
 * Holds one tournament's display fields. The fields from seriesId onward default to empty strings
 * or false, so callers may leave them out.
 */
package com.brivirio.billiard.core.data.repository

data class TournamentSummary(
    val id: String,
    val title: String,
    val sponsor: String,
    val date: String,
    val status: TournamentStatus,
    val location: String,
    val imageUrl: String,
    val seriesId: String = "",
    val isFinished: Boolean = false,
    val startTime: String = "",
    val endTime: String = "",
    val eventLevel: String = "",
    val seriesName: String = ""
)
