/*
 * Summarizes one player for a list, where only bestRank may be null and it defaults to null.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerListItem(
    val playerId: String,
    val name: String,
    val enName: String,
    val avatarUrl: String,
    val nationality: String,
    val flagUrl: String,
    val bestRank: PlayerBestRank? = null
)
