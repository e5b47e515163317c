/*
 * Lists the five display states a recommended match can take.
 */
package com.brivirio.billiard.feature.news.ui.vm

enum class RecommendedMatchStatus {
    Upcoming,
    Live,
    InProgress,
    Replay,
    Finished,
}
