/*
 * Describes one tournament stage; type, group, status and dates are plain strings that default to
 * empty.
 */
package com.brivirio.billiard.core.data.repository

data class TournamentStage(
    val id: String,
    val name: String,
    val type: String = "",
    val groupName: String = "",
    val status: String = "",
    val startDate: String = "",
    val endDate: String = ""
)
