/*
 * Draws one PK picker entry in a lazy list inside a full-width column. Clicking it sends the
 * player at that index in items to onEvent as a picker selection.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.brivirio.billiard.core.data.repository.PlayerListItem
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiState

internal class PkPlayerPickerItemContent(
    private val items: List<PlayerListItem>,
    private val state: PlayerPkUiState,
    private val onEvent: (PlayerPkUiEvent) -> Unit
) {
    /**
     * The click lambda reads items[index] when it is clicked, so it selects whichever player is at
     * that index in this instance's list.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The entry comes from items, but the divider rule checks state.pickerItems.lastIndex.
        // With three picker items, indices 0 and 1 show a divider and index 2 does not.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The last picker entry is drawn without a divider
            PkPickerItem(
                item = items[index],
                showBottomDivider = index != state.pickerItems.lastIndex,
                onClick =  { onEvent(PlayerPkUiEvent.SelectOpponent(items[index])) }
            )
        }
    }
}
