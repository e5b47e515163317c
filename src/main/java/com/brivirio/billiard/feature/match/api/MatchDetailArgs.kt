/*
 * Holds the arguments for opening match detail; constructing it with a blank matchId throws
 * IllegalArgumentException.
 */
package com.brivirio.billiard.feature.match.api

data class MatchDetailArgs(
    val matchId: String,
    val autoPlayReplay: Boolean = false,
    // 直播默认自动播放
    val autoPlayLive: Boolean = true,
) {
    init {
        require(matchId.isNotBlank()) { "matchId must not be blank" }
    }
}
