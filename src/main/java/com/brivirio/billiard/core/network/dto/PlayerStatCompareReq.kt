/*
 * Serializable request carrying one battle id; a missing key decodes to empty.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlayerStatCompareReq(
    val battleCanonicalId: String = "",
)
