/*
 * Names the three tournament states: in progress, upcoming and finished.
 */
package com.brivirio.billiard.core.data.repository

enum class TournamentStatus {
    InProgress, Upcoming, Finished
}
