/*
 * Draws one season-ranking row in a lazy list. The row is chosen from items by index, its click is
 * sent to onEvent as a player-clicked event with the row's player id and name, and the first
 * ranked row reports its layout coordinates through onFirstPlayerHole. The background colour and
 * the first-row check are both decided against state.items rather than items.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

internal class SeasonRankingItemContent(
    private val items: List<SeasonRankingUiItem>,
    private val state: PagedListUiState<SeasonRankingUiItem>,
    private val type: SeasonRankingType,
    private val onEvent: (DataUiEvent) -> Unit,
    private val onFirstPlayerHole: (LayoutCoordinates) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val item = items[index]
        // The first row is matched by id, so a row counts as first when its id equals the id of
        // state.items' first entry.
        val isFirst = item.id == state.items.firstOrNull()?.id
        // Rows alternate their background by position in the full list
        val rowBackground =
            if (state.items.indexOf(item) % 2 == 0) BilliardPalette.minePageBackground else Color.White

        SeasonRankingRow(
            colorInt = rowBackground,
            type = type,
            item =  item,
            onClick = { onEvent(DataUiEvent.PlayerClicked(item.playerId)) },
            // Only the first row reports its position
            modifier = if (isFirst) {
                // onGloballyPositioned fires again whenever the row's global position changes,
                // such as during scrolling, so the callback can receive many updates.
                Modifier.onGloballyPositioned { coordinates -> onFirstPlayerHole(coordinates) }
            } else {
                Modifier
            }
        )
    }
}
