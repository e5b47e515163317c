/*
 * Turns a per-item key lambda into an index-based one: the entry at index in items is passed to
 * key.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.PlayerHonorUiItem

@Suppress("DEPRECATION")
internal class PlayerHonorItemKey(
    private val key: (Any?) -> Any,
    private val items: List<PlayerHonorUiItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
