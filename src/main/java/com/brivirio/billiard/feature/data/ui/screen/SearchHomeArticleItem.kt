/*
 * Renders one search-home row from items[index]. A tap on an item with contentType 1 calls the
 * video callback with its id. Any other item calls the article callback with its id and title.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivirio.billiard.feature.data.ui.vm.SearchArticleUi

@Composable
fun LazyItemScope.SearchHomeArticleItem(
    items: List<SearchArticleUi>,
    index: Int,
    onVideoClick: (String) -> Unit,
    onArticleClick: (String, String) -> Unit
) {
    // index must lie within items, or the lookup throws.
    val item = items[index]
    // Keyed on the item and both callbacks, so the click lambda is rebuilt only when one of them
    // changes.
    val onClick = remember(item, onVideoClick, onArticleClick) {
        {
            // Video entries open the player, everything else opens the article page
            if (item.contentType == 1) onVideoClick(item.id) else onArticleClick(item.id, item.title)
        }
    }
    SearchArticleItem(item = item, onClick = onClick)
}
