package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Defaults to AdTypeCodes.ALL; other values should come from AdTypeCodes.
 */
@Serializable
data class AdListReq(
    /** TOP / OPS / POPUP / ALL */
    val adType: String = AdTypeCodes.ALL,
)
