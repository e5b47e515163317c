/*
 * Serializable request pairing a battle's canonical ID with a player's canonical ID.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BattleSupportReq(
    val battleCanonicalId: String = "",
    val playerCanonicalId: String = "",
)
