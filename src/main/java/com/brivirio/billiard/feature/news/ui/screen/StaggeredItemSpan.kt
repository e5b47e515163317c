/*
 * Gives the staggered-grid span for a position by looking up allItems[index] and applying span to
 * it, so the span is chosen from the item alone.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

import kotlin.jvm.internal.Lambda

class StaggeredItemSpan(
    private val span: (NewsUiItem) -> StaggeredGridItemSpan,
    private val allItems: List<NewsUiItem>,
) : Lambda<StaggeredGridItemSpan>(1), Function1<Int, StaggeredGridItemSpan> {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        return span(allItems[index])
    }
}
