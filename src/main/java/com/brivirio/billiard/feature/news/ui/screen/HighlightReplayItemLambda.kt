/*
 * Renders the replay card for one list index and gives it a click handler that passes that item's
 * id to onItemClick.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem

internal class HighlightReplayItemLambda(
    private val items: List<HighlightReplayUiItem>,
    private val onItemClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // The lambda is rebuilt when either the callback or the item changes, so a click never
        // reports a stale id.
        val onClick = remember(onItemClick, item) { { onItemClick(item.id) } }
        HighlightReplayGridCard(item, onClick)
    }
}
