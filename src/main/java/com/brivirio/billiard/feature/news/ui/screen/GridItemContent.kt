/*
 * Renders one cell of a lazy grid of news items. The grid calls invoke with a position, and the
 * item at that position is read from allItems. A content type of 1 yields a VideoCard whose click
 * opens the video at its place in the paged list; any other type yields a NewsItemRow whose click
 * opens the detail by id. Each click handler is remembered in the composition, so recomposition
 * reuses it until one of its inputs changes.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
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

class GridItemContent(
    private val allItems: List<NewsUiItem>,
    private val onOpenVideo: (Int, PagedListUiState<NewsUiItem>) -> Unit,
    private val pageState: PagedListUiState<NewsUiItem>,
    private val onOpenNewsDetail: (String) -> Unit,
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyGridItemScope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C542@23993L22:LazyGridDsl.kt#7791vq")
        // Builds the change mask. Scope bits the caller set in changed are kept; otherwise the
        // composer is asked and 4 (changed) or 2 (same) is merged in, so with changed = 0 and an
        // unchanged scope dirty becomes 2.
        var dirty = if ((changed and 6) == 0) (if (composer.changed(lazyGridItemScope)) 4 else 2) or changed else changed
        if ((changed and 48) == 0) {
            // Index gets the next bits: 32 if it changed, 16 if not, so the example above reaches
            // 18.
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The first argument is false only when dirty masked with 147 equals 146: both arguments
        // marked same (2 and 16), bit 128 passed in and bit 1 clear. With dirty 18 it is true and
        // the body runs.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(699646206, dirty, -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:542)")
            }
            // Throws IndexOutOfBoundsException for a position past the end of allItems, so the
            // count given to the grid has to stay within this list's size.
            val news = allItems[index]
            composer.startReplaceGroup(801438912)
            sourceInformation(composer, "CN(news):NewsScreen.kt#qcw6da")
            // Each branch opens its own replace group, so an item switching between the two card
            // types gets a fresh slot instead of the other branch's remembered handler.
            if (news.contentType == 1) {
                composer.startReplaceGroup(801461169)
                sourceInformation(composer, "1041@46829L57,1041@46796L91")
                sourceInformationMarkerStart(composer, -1082523265, "CC(remember):NewsScreen.kt#9igjgp")
                // changed compares the callback by equals, while changedInstance compares
                // pageState and news by identity; any true result forces a new handler.
                val invalid = composer.changed(onOpenVideo) or composer.changedInstance(pageState) or
                    composer.changedInstance(news)
                var onClick = composer.rememberedValue()
                // Composer.Empty marks a slot with nothing remembered yet, as on first
                // composition, so the handler is also built then.
                if (invalid || onClick === Composer.Empty) {
                    onClick = NewsPagerPage4VideoClick(onOpenVideo, pageState, news)
                    composer.updateRememberedValue(onClick)
                }
                sourceInformationMarkerEnd(composer)
                // The trailing 0 passes VideoCard no change information about its arguments, so it
                // checks them itself.
                VideoCard(news, onClick as () -> Unit, composer, 0)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(801604203)
                sourceInformation(composer, "1043@46976L29,1043@46941L65")
                sourceInformationMarkerStart(composer, -1082518589, "CC(remember):NewsScreen.kt#9igjgp")
                val invalid = composer.changed(onOpenNewsDetail) or composer.changedInstance(news)
                var onClick = composer.rememberedValue()
                if (invalid || onClick === Composer.Empty) {
                    onClick = NewsPagerPage4NewsDetailClick(onOpenNewsDetail, news)
                    composer.updateRememberedValue(onClick)
                }
                sourceInformationMarkerEnd(composer)
                NewsItemRow(news, onClick as () -> Unit, composer, 0)
                composer.endReplaceGroup()
            }
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reached when shouldExecute declines; the group keeps what was composed last time.
            composer.skipToGroupEnd()
        }
    }
}
