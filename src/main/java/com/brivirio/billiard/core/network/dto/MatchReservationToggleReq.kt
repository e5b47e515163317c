/*
 * Serializable request body carrying one battle id; it defaults to an empty string.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MatchReservationToggleReq(
    val battleCanonicalId: String = "",
)
