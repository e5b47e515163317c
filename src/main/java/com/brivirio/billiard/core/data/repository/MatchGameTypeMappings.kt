/*
 * Maps a raw game-type string to MatchPlayerStatGameType by exact, case-sensitive match.
 */
package com.brivirio.billiard.core.data.repository

/**
 * Any other string, including lowercase or empty, falls to Unknown rather than throwing.
 */
fun String.toMatchPlayerStatGameType(): MatchPlayerStatGameType =
    when (this) {
        CHINESE_EIGHT_BALL_GAME_TYPE -> MatchPlayerStatGameType.ChineseEightBall
        CHINESE_NINE_BALL_GAME_TYPE -> MatchPlayerStatGameType.ChineseNineBall
        else -> MatchPlayerStatGameType.Unknown
    }

private const val CHINESE_EIGHT_BALL_GAME_TYPE = "CHINESE_EIGHT_BALL"
private const val CHINESE_NINE_BALL_GAME_TYPE = "CHINESE_NINE_BALL"
