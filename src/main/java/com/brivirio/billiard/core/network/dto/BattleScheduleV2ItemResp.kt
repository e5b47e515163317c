/*
 * Holds one battle schedule entry decoded from JSON with kotlinx.serialization. Player A and
 * player B each get a parallel set of flat fields, and the live entries come as a nested list of
 * BattleScheduleV2LiveItemResp.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the payload decodes to an empty string,
 * zero, false or an empty list instead of failing. Because of this, callers cannot tell an absent
 * field from one sent with that same value.
 */
@Serializable
data class BattleScheduleV2ItemResp(
    val battleCanonicalId: String = "",
    val eventCanonicalId: String = "",
    val stageCanonicalId: String = "",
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
    val playerAEnName: String = "",
    val playerAAvatar: String = "",
    val playerBCanonicalId: String = "",
    val playerBName: String = "",
    val playerBEnName: String = "",
    val playerBAvatar: String = "",
    val scoreA: Int = 0,
    val scoreB: Int = 0,
    val scoreText: String = "",
    val isStart: String = "",
    val matchStatus: Int = 0,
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
    val reserved: Boolean = false,
    val updateTime: String = "",
    val liveUrl: List<BattleScheduleV2LiveItemResp> = emptyList(),
    val hot: Int = 0,
    val replayCoverPath: String = ""
)
