/*
 * Drives the pinned flag from the outer list's layout: snapshotFlow observes the
 * "filter_bar_header" item's offset and hands each value to FilterBarPinCollector.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

internal suspend fun watchFilterBarPin(
    outerListState: LazyListState,
    filterBarPinDriftMaxPx: Int,
    isFilterBarPinned: MutableState<Boolean>,
) {
    snapshotFlow { outerListState.filterBarHeaderOffset() }
        .collect(
            FilterBarPinCollector(
                filterBarPinDriftMaxPx = filterBarPinDriftMaxPx,
                isFilterBarPinned = isFilterBarPinned,
            ),
        )
}

/**
 * Null whenever that header is not among the visible items, for example once it has scrolled off
 * screen.
 */
private fun LazyListState.filterBarHeaderOffset(): Int? =
    layoutInfo.visibleItemsInfo
        .firstOrNull { it.key == "filter_bar_header" }
        ?.offset
