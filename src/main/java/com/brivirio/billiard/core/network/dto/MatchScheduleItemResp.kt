/*
 * Holds one match schedule entry decoded from JSON with kotlinx.serialization: event and round
 * labels, both players' ids, names and avatars, scores, status flags, time labels, nested live
 * entries and reservation details. It has no logic, and every field has a default.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key decodes to an empty string, 0, false or an empty list. Only the strength scores
 * default to null, so a missing strength differs from 0.0. The isStart value stays a String, so
 * callers compare text.
 */
@Serializable
data class MatchScheduleItemResp(
    val battleCanonicalId: String = "",
    val sourcePlatform: String = "",
    val eventName: String = "",
    val eventShortName: String = "",
    val stageName: String = "",
    val roundName: String = "",
    val liveNo: String = "",
    val battleNo: String = "",
    val rule: String = "",
    val playerACanonicalId: String = "",
    val playerAName: String = "",
    val playerAAvatar: String = "",
    val playerBCanonicalId: String = "",
    val playerBName: String = "",
    val playerBAvatar: String = "",
    val scoreA: Int = 0,
    val scoreB: Int = 0,
    val scoreText: String = "",
    val fetchingScore: Boolean = false,
    @SerialName("isStart") val isStart: String = "",
    val matchStatus: Int = 0,
    val isRecommended: Int = 0,
    val startTime: String = "",
    val gameType: String = "",
    val timeLabel: String = "",
    val statusLabel: String = "",
    val ruleLabel: String = "",
    val hasLive: Boolean = false,
    val updateTime: String = "",
    val liveUrl: List<MatchLiveItemResp> = emptyList(),
    val battleTitleLabel: String = "",
    val reserved: Boolean = false,
    val dateLabel: String = "",
    val weekDayLabel: String = "",
    val queriedPlayerSide: Int = 0,
    val queriedPlayerWin: Boolean = false,
    val userBattleReservationId: String = "",
    val reservedAt: String = "",
    val playerAEnName: String = "",
    val playerBEnName: String = "",
    val strengthScoreA: Double? = null,
    val strengthScoreB: Double? = null,
    val hot: Int = 0,
    val hasReplay: Boolean = false,
    val liveStarted: Boolean = false,
    val replayCoverPath: String = "",
)
