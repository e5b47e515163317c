/*
 * Holds five optional eight-ball rates for a player, each defaulting to null when absent.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerEightBallRadar(
    val winRate: Float? = null,
    val clearanceRate: Float? = null,
    val missedOpportunityRate: Float? = null,
    val tableClearRate: Float? = null,
    val penaltyShotWinRate: Float? = null
)
