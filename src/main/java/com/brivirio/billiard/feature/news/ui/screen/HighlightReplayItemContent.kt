/*
 * Renders the grid card for items[index], with a click that reports that item's id.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem

@Composable
fun HighlightReplayItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<HighlightReplayUiItem>,
    onItemClick: (String) -> Unit,
) {
    val item = items[index]
    // Keyed on the callback and item, so the lambda is rebuilt only when either changes.
    val onClick = remember(onItemClick, item) { { onItemClick(item.id) } }
    HighlightReplayGridCard(item, onClick)
}
