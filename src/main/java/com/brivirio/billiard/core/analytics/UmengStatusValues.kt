/*
 * Maps status enum names to the localized labels used as analytics values. Names that are not
 * listed pass through unchanged, and a blank name becomes the finished label.
 */
package com.brivirio.billiard.core.analytics

object UmengStatusValues {
    const val IN_PROGRESS = "进行中"
    const val NOT_STARTED = "未开始"
    const val FINISHED = "已结束"
    const val LIVE = "直播中"
    const val REPLAY = "回放"

    /**
     * Only three tournament states are mapped, so here "Live" returns "Live" as is.
     */
    fun fromTournamentStatusName(name: String): String =
        when (name) {
            "InProgress" -> IN_PROGRESS
            "Upcoming" -> NOT_STARTED
            "Finished" -> FINISHED
            else -> name.ifBlank { FINISHED }
        }

    fun fromMatchStatusName(name: String): String =
        when (name) {
            "InProgress" -> IN_PROGRESS
            "Upcoming" -> NOT_STARTED
            "Finished" -> FINISHED
            "Live" -> LIVE
            "Replay" -> REPLAY
            else -> name.ifBlank { FINISHED }
        }
}
