/*
 * Holds one timeline entry: an id, a time label and display text.
 */
package com.brivirio.billiard.feature.data.ui.vm

data class TournamentTimelineItemUiModel(
    val id: String,
    val timeLabel: String,
    val contentText: String,
)
