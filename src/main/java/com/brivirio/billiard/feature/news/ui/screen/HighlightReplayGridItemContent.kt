/*
 * Builds the per-index body for a lazy grid: each cell draws a card for items[index] and reports a
 * click as an event carrying that item's id.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiEvent
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem

fun highlightReplayGridItemContent(
    items: List<HighlightReplayUiItem>,
    onEvent: (HighlightReplayUiEvent) -> Unit,
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    HighlightReplayGridCard(
        item = item,
        onClick = { onEvent(HighlightReplayUiEvent.ItemClicked(item.id)) },
    )
}
