/*
 * Turns a per-item content-type function into an index-based one. For example, index 2 yields
 * contentType(items[2]).
 */
package com.brivirio.billiard.feature.news.ui.screen

private class ItemsContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
