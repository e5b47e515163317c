/*
 * Draws one honor row in a lazy list by passing the entry at the given index of items to HonorRow;
 * an out-of-range index throws.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivirio.billiard.feature.data.ui.vm.PlayerHonorUiItem

internal class PlayerHonorItem(
    private val items: List<PlayerHonorUiItem>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        HonorRow(items[index])
    }
}
