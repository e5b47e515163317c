/*
 * Carries one tournament row's display text, status and the arguments used to open it, all ready
 * for the list to show.
 */
package com.brivirio.billiard.feature.data.ui.vm

data class TournamentListItemUiModel(
    val id: String,
    val sponsor: String,
    val title: String,
    val monthValue: String?,
    val dayValue: String,
    val startTime: String,
    val endTime: String,
    val eventLevel: String,
    val seriesName: String,
    val status: TournamentListItemStatus,
    val location: String,
    val imageUrl: String,
    val openArgs: TournamentDataArgs,
)
