/*
 * Holds one past event record, with its year, name, level, city and the names, player ids and
 * avatar URLs of its first three finishers, as decoded from a network response.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a response that omits a key still decodes, leaving that field
 * at its default instead of failing.
 */
@Serializable
data class EventHistoryV2ItemResp(
    val eventChampionId: String = "",
    /** 年份 */
    val year: Int = 0,
    val eventName: String = "",
    /** 赛事简称 */
    val eventShortName: String = "",
    /** 赛事级别 */
    val eventLevel: String = "",
    val city: String = "",
    val championName: String = "",
    val championPlayerId: String = "",
    val championAvatarUrl: String = "",
    val runnerUpName: String = "",
    val runnerUpPlayerId: String = "",
    val runnerUpAvatarUrl: String = "",
    val thirdPlaceName: String = "",
    val thirdPlayerId: String = "",
    val thirdAvatarUrl: String = "",
)
