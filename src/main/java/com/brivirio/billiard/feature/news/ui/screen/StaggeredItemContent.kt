/*
 * Renders one cell of a lazy staggered grid in which every cell is a VideoCard. invoke reads the
 * news item at the given position, remembers a NewsPagerPage3VideoClick for it, and passes both to
 * VideoCard. The handler is rebuilt only when onOpenVideo, pageState or the item changes, so
 * recomposition otherwise keeps the same click object.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

import kotlin.jvm.internal.Lambda

class StaggeredItemContent(
    private val allItems: List<NewsUiItem>,
    private val onOpenVideo: (Int, PagedListUiState<NewsUiItem>) -> Unit,
    private val pageState: PagedListUiState<NewsUiItem>,
) : Lambda<Unit>(4), Function4<LazyStaggeredGridItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(items: LazyStaggeredGridItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C408@18607L25:LazyStaggeredGridDsl.kt#fzvcnm")
        // Scope bits the caller supplied are kept; otherwise 4 marks a changed scope and 2 the
        // same one.
        var dirty = if ((changed and 6) == 0) (if (composer.changed(items)) 4 else 2) or changed else changed
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // With changed = 0, dirty is at most 36 and never contains 128, so the body runs. Skipping
        // needs the caller to pass bit 128 with both arguments marked same.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-886456479, dirty, -1,
                    "androidx.compose.foundation.lazy.staggeredgrid.items.<anonymous> (LazyStaggeredGridDsl.kt:408)")
            }
            // Throws IndexOutOfBoundsException for a position beyond allItems.
            val news = allItems[index]
            composer.startReplaceGroup(-367820517)
            sourceInformation(composer, "CN(news)*981@44204L57,981@44171L91:NewsScreen.kt#qcw6da")
            sourceInformationMarkerStart(composer, -2090074138, "CC(remember):NewsScreen.kt#9igjgp")
            // pageState and news are compared by identity, so a new but equal page state still
            // rebuilds the handler.
            val invalid = composer.changed(onOpenVideo) or composer.changedInstance(pageState) or
                composer.changedInstance(news)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = NewsPagerPage3VideoClick(onOpenVideo, pageState, news)
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            // The 0 passes VideoCard no change information, leaving it to compare its own
            // arguments.
            VideoCard(news, onClick as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
