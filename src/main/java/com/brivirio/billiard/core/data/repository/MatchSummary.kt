/*
 * Holds one match's display data as an immutable value: schedule text, stage, status, paired left
 * and right player fields, and live or replay flags. Only id and title lack defaults, so callers
 * can build a partial entry and fill in the rest later with the generated copy method.
 */
package com.brivirio.billiard.core.data.repository

/**
 * Scores and strength scores are nullable, so an absent value stays distinct from zero. Status
 * defaults to MatchStatus.Finished, and generated equality compares every field, including the
 * liveChannels list.
 */
data class MatchSummary(
    val id: String,
    val series: String = "",
    val title: String,
    val date: String = "",
    val time: String = "",
    val startTime: String = "",
    val stage: String = "",
    val leftPlayerId: String = "",
    val leftPlayer: String = "",
    val leftShortName: String = "",
    val leftScore: Int? = null,
    val rightPlayerId: String = "",
    val rightPlayer: String = "",
    val rightShortName: String = "",
    val rightScore: Int? = null,
    val fetchingScore: Boolean = false,
    val statusText: String = "",
    val status: MatchStatus = MatchStatus.Finished,
    val channels: String = "",
    /**
     * 同时段比赛数。
     */
    val sameSlotCount: Int = 0,
    val leftAvatarUrl: String = "",
    val rightAvatarUrl: String = "",
    val raceFormat: String = "",
    val reserved: Boolean = false,
    val liveChannels: List<MatchLiveChannel> = emptyList(),
    val leftEnglishName: String = "",
    val rightEnglishName: String = "",
    val leftStrengthScore: Double? = null,
    val rightStrengthScore: Double? = null,
    val hasLive: Boolean = false,
    val hasReplay: Boolean = false,
    val liveStarted: Boolean = false,
    val timestamp: String? = null,
    val replayCoverPath: String = ""
)
