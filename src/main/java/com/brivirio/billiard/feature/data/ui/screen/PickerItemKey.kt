/*
 * Turns an (index, item) key function into the index-only key function a lazy list asks for.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.PlayerListItem

class PickerItemKey(
    val key: (Int, PlayerListItem) -> Any,
    val items: List<PlayerListItem>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
