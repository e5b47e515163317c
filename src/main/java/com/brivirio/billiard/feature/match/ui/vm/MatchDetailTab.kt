/*
 * Lists the four tabs a match detail screen can show.
 */
package com.brivirio.billiard.feature.match.ui.vm

enum class MatchDetailTab {
    ChatRoom,
    Live,
    MatchRecord,
    PlayerStats,
}
