/*
 * Renders one search-result row from items[index]. Every tap goes to the article callback with the
 * item's id and title, whatever its contentType.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivirio.billiard.feature.data.ui.vm.SearchArticleUi

@Composable
fun LazyItemScope.SearchResultArticleItem(
    items: List<SearchArticleUi>,
    index: Int,
    onArticleClick: (String, String) -> Unit
) {
    val item = items[index]
    // Rebuilt only when the callback or the item changes.
    val onClick = remember(onArticleClick, item) {
        { onArticleClick(item.id, item.title) }
    }
    SearchArticleItem(item = item, onClick = onClick)
}
