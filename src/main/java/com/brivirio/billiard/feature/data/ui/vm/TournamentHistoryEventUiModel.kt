/*
 * Holds one tournament event, with its year, city and placements, for display.
 */
package com.brivirio.billiard.feature.data.ui.vm

data class TournamentHistoryEventUiModel(
    val id: String,
    val year: Int,
    val eventName: String,
    val eventShortName: String = "",
    val eventLevel: String = "",
    val city: String,
    val seriesName: String = "",
    val placements: List<TournamentHistoryPlacementUiModel>,
) {
    /**
     * Uses eventName when eventShortName is empty or only whitespace.
     */
    val title: String
        get() = eventShortName.ifBlank { eventName }
}
