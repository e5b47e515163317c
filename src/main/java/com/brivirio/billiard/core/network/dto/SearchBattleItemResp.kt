/*
 * Describes one battle entry returned by a search, with battle, event, stage and player
 * identifiers, names, avatars, scores, display labels and live or replay flags. Every property has
 * a default, so a payload that leaves a key out decodes to an empty string, zero or false for that
 * key.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * The serializer generated here expects each JSON value to match its declared type: isStart is a
 * String, isRecommended and matchStatus are Int, and hasLive, liveStarted and hasReplay are
 * Boolean.
 */
@Serializable
data class SearchBattleItemResp(
    val tqBattleId: String = "",
    val battleCanonicalId: String = "",
    val battleId: String = "",
    val eventId: String = "",
    val stageId: String = "",
    val sourcePlatform: String = "",
    val eventName: String = "",
    val eventShortName: String = "",
    val stageName: String = "",
    val roundName: String = "",
    val liveNo: String = "",
    val battleNo: String = "",
    val rule: String = "",
    val tqPlayerAId: String = "",
    val playerACanonicalId: String = "",
    val playerAId: String = "",
    val playerAName: String = "",
    val playerAEnName: String = "",
    val playerAAvatar: String = "",
    val tqPlayerBId: String = "",
    val playerBCanonicalId: String = "",
    val playerBId: String = "",
    val playerBName: String = "",
    val playerBEnName: String = "",
    val playerBAvatar: String = "",
    val scoreA: Int = 0,
    val scoreB: Int = 0,
    val scoreText: String = "",
    val isStart: String = "",
    val fetchingScore: Boolean = false,
    val isRecommended: Int = 0,
    val startTime: String = "",
    val gameType: String = "",
    val timeLabel: String = "",
    val statusLabel: String = "",
    val ruleLabel: String = "",
    val hasLive: Boolean = false,
    val liveStarted: Boolean = false,
    val hasReplay: Boolean = false,
    val matchStatus: Int = 0,
    val reserved: Boolean = false,
    val updateTime: String = "",
)
