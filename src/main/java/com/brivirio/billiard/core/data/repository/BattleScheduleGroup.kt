/*
 * Gathers one event's match summaries under its id, names, start time and count.
 */
package com.brivirio.billiard.core.data.repository

data class BattleScheduleGroup(
    val eventCanonicalId: String,
    val eventName: String,
    val startTime: String,
    val battleCount: Int,
    val battles: List<MatchSummary>,
    val eventShortName: String = "",
)
