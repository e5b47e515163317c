/*
 * Renders a tournament row at index i from the shared list, and a tap forwards that item's
 * openArgs to onTournamentClick.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.data.ui.vm.TournamentListItemUiModel

class SearchResultListTournamentItem(
    private val items: List<Any?>,
    private val onTournamentClick: (TournamentDataArgs) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // An entry at i that is not a TournamentListItemUiModel throws ClassCastException here.
        val item = items[i] as TournamentListItemUiModel
        // The lambda is rebuilt only when the callback or item changes.
        val onClick = remember(onTournamentClick, item) { { onTournamentClick(item.openArgs) } }
        TournamentListItem(item, onClick = onClick)
    }
}
