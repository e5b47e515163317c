/*
 * Adapts a span function that takes the item into one that takes its grid position. invoke looks
 * up allItems[index] and forwards it along with the same span scope, so the span can depend on the
 * item's data; a position outside the list throws.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

import kotlin.jvm.internal.Lambda

class GridItemSpanLookup(
    private val span: (LazyGridItemSpanScope, NewsUiItem) -> GridItemSpan,
    private val allItems: List<NewsUiItem>,
) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, allItems[index])
    }
}
