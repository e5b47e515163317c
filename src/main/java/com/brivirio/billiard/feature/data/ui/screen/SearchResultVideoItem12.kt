/*
 * Renders one video search result in a lazy list using SearchArticleItem. invoke takes the
 * SearchArticleUi at the given index and supplies a click handler built from onVideoClick and that
 * item. The scope and changed arguments are not read.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import com.brivirio.billiard.feature.data.ui.vm.SearchArticleUi

class SearchResultVideoItem12(
    private val items: List<SearchArticleUi>,
    private val onVideoClick: (SearchArticleUi) -> Unit
): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // An index outside items throws IndexOutOfBoundsException.
        val video = items[index]
        // remember is keyed on onVideoClick and video, so the same handler object is kept until
        // either one changes.
        val content: @Composable () -> Unit = {
            SearchArticleItem(
                article = video,
                onClick = remember(onVideoClick, video) { SearchResultVideoClick(onVideoClick, video) }
            )
        }
        // A compiled composable lambda takes the composer and a change mask as trailing arguments.
        @Suppress("UNCHECKED_CAST")
        val compiledContent = content as (Composer, Int) -> Unit
        // The content runs with a change mask of 0, not the incoming changed value.
        compiledContent(composer, 0)
    }
}
