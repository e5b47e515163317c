/*
 * Carries ten optional integer totals as one response type, with no logic of its own.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Because every field defaults to null, kotlinx.serialization treats each key as optional, so a
 * missing key decodes to null instead of failing.
 */
@Serializable
data class PlayerNineBallCareerResp(
    val eventCount: Int? = null,
    val battleCount: Int? = null,
    val wins: Int? = null,
    val frameCount: Int? = null,
    val frameWins: Int? = null,
    val bigGold: Int? = null,
    val smallGold: Int? = null,
    val fouls: Int? = null,
    val missedOpportunity: Int? = null,
    val championships: Int? = null,
)
