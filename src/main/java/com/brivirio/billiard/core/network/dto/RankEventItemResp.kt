/*
 * Holds one ranking row (rank, player, score and an optional prize) decoded by
 * kotlinx.serialization.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode to zero, empty text or null instead of
 * failing.
 */
@Serializable
data class RankEventItemResp(
    val rankNo: Int = 0,
    val playerCanonicalId: String = "",
    val playerName: String = "",
    val avatarUrl: String = "",
    val score: Int = 0,
    val prizeAmount: Int? = null,
)
