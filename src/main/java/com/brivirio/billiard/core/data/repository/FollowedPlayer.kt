/*
 * Followed player entry; optional profile fields default to empty strings and winRate to zero, so
 * callers may omit them.
 */
package com.brivirio.billiard.core.data.repository

data class FollowedPlayer(
    val followId: String,
    val playerId: String,
    val playerName: String,
    val avatarUrl: String = "",
    val englishName: String = "",
    val nationality: String = "",
    val flagUrl: String = "",
    val followTime: String = "",
    val nativePlace: String = "",
    val winRate: Float = 0f
)
