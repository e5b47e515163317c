/*
 * Renders the search-result row at index i as an article item, casting the shared list entry to
 * SearchArticleUi and passing its id and contentType to onArticleClick on tap.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivirio.billiard.feature.data.ui.vm.SearchArticleUi

class SearchResultListArticleItem(
    private val items: List<Any?>,
    private val onArticleClick: (String, Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val ui = items[i] as SearchArticleUi
        // Keyed on both callback and item so recomposition reuses the same click lambda.
        val onClick = remember(onArticleClick, ui) { { onArticleClick(ui.id, ui.contentType) } }
        SearchArticleItem(ui, onClick = onClick)
    }
}
