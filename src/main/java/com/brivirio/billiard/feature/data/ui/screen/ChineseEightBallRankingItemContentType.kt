package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.LeaderboardEntry

/** Maps a lazy list index to the content type of the player at that index. */
internal class ChineseEightBallRankingItemContentType(
    private val contentType: (LeaderboardEntry.Player) -> Any?,
    private val items: List<LeaderboardEntry.Player>,
) : (Int) -> Any? {
    /**
     * Index must be within items. The type comes from the player, not from its position in the
     * list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
