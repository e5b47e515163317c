/*
 * Renders one row of a lazy list of search players. invoke looks up the player at the given index
 * and emits SearchPlayerItem with a click handler built from onPlayerClick and that player. The
 * scope and changed arguments are not read.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import com.brivirio.billiard.feature.data.ui.vm.SearchPlayerUi

class SearchResultPlayerItem3(
    private val items: List<SearchPlayerUi>,
    private val onPlayerClick: (SearchPlayerUi) -> Unit,
): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // An index outside items throws IndexOutOfBoundsException.
        val player = items[index]
        // remember is keyed on onPlayerClick and player, so the same handler object is kept until
        // either one changes.
        val content: @Composable () -> Unit = {
            SearchPlayerItem(
                player = player,
                onClick = remember(onPlayerClick, player) { SearchResultPlayerClick(onPlayerClick, player) }
            )
        }
        // A compiled composable lambda takes the composer and a change mask as trailing arguments.
        @Suppress("UNCHECKED_CAST")
        val compiledContent = content as (Composer, Int) -> Unit
        // The content runs with a change mask of 0, not the incoming changed value.
        compiledContent(composer, 0)
    }
}
