/*
 * Date and time kickoff texts; blank only when both parts are empty or whitespace.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

internal data class MatchKickoffLabel(
    val dateText: String = "",
    val timeText: String = "",
) {
    fun isBlank(): Boolean = dateText.isBlank() && timeText.isBlank()
}
