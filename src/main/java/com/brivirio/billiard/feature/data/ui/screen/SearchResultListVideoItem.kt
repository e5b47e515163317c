/*
 * Renders a video search result with the article row layout, casting the entry to SearchArticleUi
 * and passing only its id on tap.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivirio.billiard.feature.data.ui.vm.SearchArticleUi

class SearchResultListVideoItem(
    private val items: List<Any?>,
    private val onVideoClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val ui = items[i] as SearchArticleUi
        // Unlike the article row, contentType is not passed to the callback.
        val onClick = remember(onVideoClick, ui) { { onVideoClick(ui.id) } }
        SearchArticleItem(ui, onClick = onClick)
    }
}
