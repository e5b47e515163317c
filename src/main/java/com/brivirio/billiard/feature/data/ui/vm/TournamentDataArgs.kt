/*
 * Carries the screen's starting inputs; only tournamentId must be given, the others default to
 * empty or false.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.EventTab

data class TournamentDataArgs(
    val tournamentId: String,
    val seriesId: String = "",
    val isFinished: Boolean = false,
    val tabs: List<EventTab> = emptyList(),
)
