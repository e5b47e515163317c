/*
 * Holds one player's stat-comparison entry; absent JSON keys decode to empty strings, and missing
 * career records decode to null.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlayerStatCompareItemResp(
    val playerCanonicalId: String = "",
    val playerName: String = "",
    val enName: String = "",
    val avatarUrl: String = "",
    val eightBallCareer: PlayerEightBallCareerResp? = null,
    val nineBallCareer: PlayerNineBallCareerResp? = null,
)
