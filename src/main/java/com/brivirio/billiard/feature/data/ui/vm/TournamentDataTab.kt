/*
 * Names the tabs the screen can select; its state starts on Schedule.
 */
package com.brivirio.billiard.feature.data.ui.vm

enum class TournamentDataTab {
    Schedule, Competition, CompetitionSchedule, PlayerRankings, Regulation, History
}
