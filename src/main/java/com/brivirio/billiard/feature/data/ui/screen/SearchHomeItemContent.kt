/*
 * Draws the entry at a given index as a SearchArticleItem. A click goes to the video callback with
 * the id, or to the article callback with the id and contentType.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivirio.billiard.feature.data.ui.vm.SearchArticleUi

private class SearchHomeItemContent(
    private val items: List<SearchArticleUi>,
    private val onVideoClick: (String) -> Unit,
    private val onArticleClick: (String, Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val ui = items[index]
        SearchArticleItem(
            item = ui,
            onClick = {
                // contentType 1 为视频，其余按文章打开
                if (ui.contentType == 1) onVideoClick(ui.id)
                else onArticleClick(ui.id, ui.contentType)
            }
        )
    }
}
