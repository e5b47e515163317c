/*
 * Pairs a progress stat type with integer counts for the left and right sides.
 */
package com.brivirio.billiard.core.data.repository

data class MatchProgressStat(
    val type: MatchProgressStatType,
    val leftValue: Int,
    val rightValue: Int
)
