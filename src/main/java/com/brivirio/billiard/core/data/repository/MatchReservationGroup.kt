/*
 * Groups a list of match summaries under one string key, together with a date label.
 */
package com.brivirio.billiard.core.data.repository

data class MatchReservationGroup(
    val key: String,
    val dateLabel: String,
    val matches: List<MatchSummary>
)
