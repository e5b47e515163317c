/*
 * Names the kinds of season ranking: two Chinese pool games and Other.
 */
package com.brivirio.billiard.core.data.repository

enum class SeasonRankingType {
    ChineseEightBall,
    ChineseNineBall,
    Other,
}
