/*
 * Key lambda that passes each index and its element in items to the supplied key function.
 */
package com.brivirio.billiard.feature.news.ui.screen

internal class HighlightReplayKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
