/*
 * Adds one lazy-list row per picker item in the UI state, with row keys from PickerItemKey and
 * content types from PickerItemType, and turns a tap on a row into a SelectOpponent event carrying
 * that row's item.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.brivirio.billiard.core.data.repository.PlayerListItem
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiState

/**
 * The key function gets each row's index and item, and Compose requires the value it returns to be
 * unique across rows.
 */
internal fun LazyListScope.pkPickerItems(
    uiState: PlayerPkUiState,
    key: (Int, PlayerListItem) -> Any,
    onEvent: (PlayerPkUiEvent) -> Unit,
) {
    // The list is read once and shared by the count, key, content type and row lambda, so all of
    // them index into the same snapshot.
    val pickerItems = uiState.pickerItems
    items(
        count = pickerItems.size,
        key = PickerItemKey(key = key, items = pickerItems),
        contentType = PickerItemType(items = pickerItems),
    ) { index ->
        val item = pickerItems[index]
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // isLastRow is true only for the final row, so every row but the last shows a bottom divider.
            // An empty list adds no rows at all.
            val isLastRow = index == uiState.pickerItems.lastIndex
            PkPickerItem(
                item = item,
                showBottomDivider = !isLastRow,
                onClick = {
                    onEvent(PlayerPkUiEvent.SelectOpponent(item))
                },
            )
        }
    }
}
