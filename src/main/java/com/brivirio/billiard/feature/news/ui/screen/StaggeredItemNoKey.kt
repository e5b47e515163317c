package com.brivirio.billiard.feature.news.ui.screen

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

import kotlin.jvm.internal.Lambda

class StaggeredItemNoKey(
    private val allItems: List<NewsUiItem>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup still fails for an index outside the list.
        allItems[index]
        // Every index gets a null key, so items are identified by position.
        return null
    }
}
