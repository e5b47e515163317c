/*
 * Draws one lazy list item by index: it looks up the player, builds a click handler that sends
 * PlayerClicked with that player's id, then draws RankingRow followed by RankingDivider.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivirio.billiard.core.data.repository.LeaderboardEntry
import com.brivirio.billiard.feature.data.ui.vm.OfficialPlayerRankingUiEvent

/** Emits one row and its separator, reusing the event wrapper captured for this player. */
internal class ChineseEightBallRankingItemContent(
    private val items: List<LeaderboardEntry.Player>,
    private val onEvent: (OfficialPlayerRankingUiEvent) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // This throws for an index outside items, so the list's item count must come from the same
        // list.
        val item = items[index]
        // Keyed on onEvent and item, the same lambda is reused across recompositions until either
        // one changes.
        val onClick =
            remember(onEvent, item) {
                { onEvent(OfficialPlayerRankingUiEvent.PlayerClicked(item.playerId)) }
            }
        RankingRow(item, onClick)
        RankingDivider()
    }
}
