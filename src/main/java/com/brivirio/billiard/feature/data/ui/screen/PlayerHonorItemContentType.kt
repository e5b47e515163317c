/*
 * Turns a per-item content-type lambda into an index-based one: the entry at index in items is
 * passed to contentType.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.PlayerHonorUiItem

@Suppress("DEPRECATION")
internal class PlayerHonorItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<PlayerHonorUiItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
