/*
 * Serializable single-field payload carrying a battle identifier string.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * The field's default lets decoding succeed without that key.
 */
@Serializable
data class MatchDetailReq(
    val battleCanonicalId: String = "",
)
