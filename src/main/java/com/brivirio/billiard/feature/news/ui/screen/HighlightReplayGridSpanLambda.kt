/*
 * Adapts a span function over (scope, index, item) to the (scope, index) form that a lazy grid
 * expects, looking up the item by index; an index outside items throws.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem

class HighlightReplayGridSpanLambda(
    private val span: (LazyGridItemSpanScope, Int, HighlightReplayUiItem) -> GridItemSpan,
    private val items: List<HighlightReplayUiItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, index, items[index])
}
