/*
 * Adapts a per-item staggered-grid span function to an index-based one, reading the item at
 * items[index] before asking for its span.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

internal class NewsPagerItemSpan(
    private val span: (NewsUiItem) -> StaggeredGridItemSpan,
    private val items: List<NewsUiItem>,
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        return span(items[index])
    }
}
