/*
 * Returns null for every index, though an out-of-range index still throws from the list lookup.
 */
package com.brivirio.billiard.feature.news.ui.screen

private class NewsItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
