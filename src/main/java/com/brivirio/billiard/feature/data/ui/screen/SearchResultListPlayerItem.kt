/*
 * Renders the player row at index i, casting the list entry to SearchPlayerUi and passing its id
 * to onPlayerClick on tap.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivirio.billiard.feature.data.ui.vm.SearchPlayerUi

class SearchResultListPlayerItem(
    private val items: List<Any?>,
    private val onPlayerClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val ui = items[i] as SearchPlayerUi
        // Remembered per callback and item, so the click lambda survives recomposition.
        val onClick = remember(onPlayerClick, ui) { { onPlayerClick(ui.id) } }
        SearchPlayerItem(ui, onClick = onClick)
    }
}
