/*
 * Maps a list index to the key that key computes for the item there.
 */
package com.brivirio.billiard.feature.data.ui.screen

class SearchResultItemKey7(
    private val key: (Any) -> Any,
    private val items: List<Any>
): Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }

}
