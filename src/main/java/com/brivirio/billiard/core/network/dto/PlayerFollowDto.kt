/*
 * Carries one followed-player record decoded from JSON, where two JSON keys map to shorter
 * property names.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Empty-string defaults make every key optional when decoding.
 */
@Serializable
data class PlayerFollowDto(
    @SerialName("userPlayerFollowId")
    val followId: String = "",
    val playerCanonicalId: String = "",
    val playerName: String = "",
    val enName: String = "",
    @SerialName("playerAvatarUrl")
    val avatarUrl: String = "",
    val followTime: String = "",
    val nationality: String = "",
    val flagUrl: String = "",
)
