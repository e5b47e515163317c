/*
 * Holds everything shown about a single match: its schedule and venue, both players and their
 * scores, live and replay flags, and lists of channels, events, stats, chat messages and menu
 * actions. Every property except id, title and content has a default, so an instance can be built
 * from partial data.
 */
package com.brivirio.billiard.core.data.repository

/**
 * As a data class, equality covers all constructor properties, with lists compared by their
 * elements. copy(leftScore = 3) returns a new instance and leaves the original unchanged. Status
 * starts as Upcoming, chatRoomAvailable starts true, and referee alone may be null.
 */
data class MatchDetail(
    val id: String,
    val title: String,
    val content: String,
    val eventCanonicalId: String = "",
    val eventCoverUrl: String = "",
    val series: String = "",
    val stage: String = "",
    val venue: String = "",
    val scheduleText: String = "",
    val scheduleTime: String = "",
    val startTime: String = "",
    val raceFormat: String = "",
    val updateNotice: String = "",
    val isDataUpdating: Boolean = false,
    val hasLive: Boolean = false,
    val hasReplay: Boolean = false,
    val liveStarted: Boolean = false,
    val reserved: Boolean = false,
    val replayUrls: List<String> = emptyList(),
    val leftPlayer: MatchPlayerProfile = MatchPlayerProfile(),
    val rightPlayer: MatchPlayerProfile = MatchPlayerProfile(),
    val leftScore: Int = 0,
    val rightScore: Int = 0,
    val fetchingScore: Boolean = false,
    val status: MatchStatus = MatchStatus.Upcoming,
    val referee: String? = null,
    val refereeEnglishName: String = "",
    val refereeAvatarUrl: String = "",
    val chatRoomAvailable: Boolean = true,
    val chatRoomId: String = "",
    val timGroupId: String = "",
    val liveChannels: List<MatchLiveChannel> = emptyList(),
    val liveEvents: List<MatchLiveEvent> = emptyList(),
    val progressStats: List<MatchProgressStat> = emptyList(),
    val chatMessages: List<MatchChatMessage> = emptyList(),
    val statRows: List<MatchPlayerStatRow> = emptyList(),
    val support: MatchSupport = MatchSupport(),
    val menuActions: List<MatchMenuAction> = emptyList()
)
