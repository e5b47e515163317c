/*
 * Turns a staggered-grid position into a key by applying key to allItems[index]; a position
 * outside the list throws.
 */
package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

import kotlin.jvm.internal.Lambda

class StaggeredItemKey<Key>(
    private val key: (NewsUiItem) -> Key,
    private val allItems: List<NewsUiItem>,
) : Lambda<Key>(1), Function1<Int, Key> {
    override fun invoke(index: Int): Key {
        return key(allItems[index])
    }
}
