/*
 * Carries the arguments for opening tournament data; seriesId and isFinished default to empty and
 * false.
 */
package com.brivirio.billiard.feature.data.api

data class TournamentDataOpenArgs(
    val tournamentId: String,
    val seriesId: String = "",
    val isFinished: Boolean = false
) {
    init {
        // A blank id, including whitespace-only, throws IllegalArgumentException at construction.
        require(tournamentId.isNotBlank()) { "tournamentId must not be blank" }
    }
}
