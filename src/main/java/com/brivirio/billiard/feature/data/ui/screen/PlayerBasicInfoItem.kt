/*
 * Draws one lazy-list row by passing the entry at index in items to BasicInfoRow.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PlayerBasicInfoItem(
    private val items: List<InfoDisplay>,
    private val basicItems: List<InfoDisplay>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val info = items[index]
        // The flag is true when the first equal match of info in basicItems is its last element;
        // if basicItems is empty, indexOf returns -1, which equals lastIndex.
        BasicInfoRow(
            info,
            basicItems.indexOf(info) == basicItems.lastIndex
        )
    }
}
