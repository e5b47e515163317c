/*
 * Turns a per-item span function into the (scope, index) form used for lazy grid span lookup,
 * passing the scope through unchanged and reading the item at items[index], so a bad index throws.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerGridItemSpan(
    private val span: (LazyGridItemSpanScope, NewsUiItem) -> GridItemSpan,
    private val items: List<NewsUiItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        return span(scope, items[index])
    }
}
