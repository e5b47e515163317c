/*
 * Models a serializable network response of eight-ball career counters, with one nullable property
 * per value.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the payload decodes as null instead of
 * failing; only duration goes through a custom serializer.
 */
@Serializable
data class PlayerEightBallCareerResp(
    val battleCount: Int? = null,
    val wins: Int? = null,
    val losses: Int? = null,
    @Serializable(with = FlexibleDoubleSerializer::class)
    val duration: Double? = null,
    val score: Int? = null,
    val clearance: Int? = null,
    val runClear: Int? = null,
    val championships: Int? = null,
    val highestWinStreak: Int? = null,
    val currentWinStreak: Int? = null,
    val highestConsecutiveChampionships: Int? = null
)
