/*
 * Enumerates the progress stat kinds that a MatchProgressStat can count.
 */
package com.brivirio.billiard.core.data.repository

enum class MatchProgressStatType {
    BreakAndRun,
    RunOut,
    BigGold,
    SmallGold
}
