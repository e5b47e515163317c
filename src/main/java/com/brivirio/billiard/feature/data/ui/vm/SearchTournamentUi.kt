/*
 * Display fields for one tournament search result, with its date split into month and day strings.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.TournamentStatus

data class SearchTournamentUi(
    val id: String,
    val title: String,
    val month: String,
    val day: String,
    val status: TournamentStatus,
    val location: String,
    val openArgs: TournamentDataArgs
)
