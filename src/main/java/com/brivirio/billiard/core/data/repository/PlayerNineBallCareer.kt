package com.brivirio.billiard.core.data.repository

/**
 * 九球生涯数据，各字段均可为 null。
 */
data class PlayerNineBallCareer(
    val eventCount: Int? = null,
    val battleCount: Int? = null,
    val wins: Int? = null,
    val frameCount: Int? = null,
    val frameWins: Int? = null,
    val bigGold: Int? = null,
    val smallGold: Int? = null,
    val fouls: Int? = null,
    val missedOpportunity: Int? = null,
    val championships: Int? = null,
)
