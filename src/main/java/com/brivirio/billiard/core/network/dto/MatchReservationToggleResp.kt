/*
 * Carries the reserved flag decoded from a response; an absent key yields false.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MatchReservationToggleResp(
    @SerialName("reserved")
    val reserved: Boolean = false,
)
