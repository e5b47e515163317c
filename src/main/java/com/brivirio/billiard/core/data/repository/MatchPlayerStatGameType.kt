/*
 * Names the game types a player stat comparison can carry, plus Unknown.
 */
package com.brivirio.billiard.core.data.repository

enum class MatchPlayerStatGameType {
    ChineseEightBall,
    ChineseNineBall,
    Unknown
}
