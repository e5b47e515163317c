package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.LeaderboardEntry

/** Maps a lazy list index to the key of the player at that index. */
internal class ChineseEightBallRankingItemKey(
    private val key: (LeaderboardEntry.Player) -> Any,
    private val items: List<LeaderboardEntry.Player>,
) : (Int) -> Any {
    /**
     * Index must be within items. The key comes from the player, so it moves with that player when
     * the list reorders.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
