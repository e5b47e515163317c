/*
 * Maps a list index to a key by applying key to items at that index.
 */
package com.brivirio.billiard.feature.data.ui.screen

@Suppress("DEPRECATION")
internal class PlayerInfoItemKey(
    private val key: (Any?) -> Any,
    private val items: List<InfoDisplay>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
