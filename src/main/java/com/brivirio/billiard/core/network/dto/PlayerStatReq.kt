/*
 * Serializable request that names one player by canonical id, which defaults to empty when absent.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlayerStatReq(
    val playerCanonicalId: String = "",
)
