/*
 * Models an eight-ball radar payload whose five rates arrive as optional text values.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when the payload omits any rate.
 */
@Serializable
data class PlayerEightBallRadarResp(
    val winRate: String? = null,
    val clearanceRate: String? = null,
    val penaltyShotWinRate: String? = null,
    val missedOpportunityRate: String? = null,
    val tableClearRate: String? = null,
)
