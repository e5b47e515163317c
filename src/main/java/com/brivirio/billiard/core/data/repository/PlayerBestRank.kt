/*
 * Holds a player's best rank number plus event details; every field except rankNo has a default.
 */
package com.brivirio.billiard.core.data.repository

data class PlayerBestRank(
    val rankNo: Int,
    val playerName: String = "",
    val eventYear: Int = 0,
    val gameType: String = "",
    val eventGroupId: String = "",
    val eventGroupName: String = ""
)
