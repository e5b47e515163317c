/*
 * Content-type lambda giving every index null; items[index] still throws for out-of-range indices.
 */
package com.brivirio.billiard.feature.news.ui.screen

internal class HighlightReplayContentType(private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
