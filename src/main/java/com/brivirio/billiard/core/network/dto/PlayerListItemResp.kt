/*
 * Describes one player entry decoded from JSON, where defaults let absent keys decode as empty
 * strings.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * A missing best rank decodes as null.
 */
@Serializable
data class PlayerListItemResp(
    val playerCanonicalId: String = "",
    val playerName: String = "",
    val enName: String = "",
    val avatarUrl: String = "",
    val nationality: String = "",
    val flagUrl: String = "",
    val bestRank: PlayerBestRankResp? = null,
)
