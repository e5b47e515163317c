/*
 * Turns a key function of index and item into a key lookup by index alone.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

internal class MatchRecordItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
