/*
 * Bundles ranking type, season and group id into one key that compares by value, matching only
 * when all three are equal.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.SeasonRankingType

internal data class SeasonRankingRequestKey(
    val type: SeasonRankingType,
    val season: Int,
    val groupId: String,
)
