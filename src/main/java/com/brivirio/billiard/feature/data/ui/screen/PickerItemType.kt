package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.PlayerListItem

/**
 * Reads items only to check the index, and returns null for every row.
 */
class PickerItemType(
    val items: List<PlayerListItem>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // All rows share one content type; the lookup still rejects an index outside the list.
        items[i]
        return null
    }
}
