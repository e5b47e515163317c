/*
 * Adapts a per-item key function to an index lookup into items.
 */
package com.brivirio.billiard.feature.mine.ui.screen

internal class HelpCenterItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
