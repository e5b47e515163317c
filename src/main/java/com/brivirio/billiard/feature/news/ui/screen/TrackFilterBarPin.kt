/*
 * Sets the pinned flag from the offset of the outer list's filter_bar_header item, and checks
 * again whenever that offset changes.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

/**
 * 跟踪过滤栏表头在外层列表中的偏移：偏移不大于 0 时吸顶，表头不可见或偏移超过
 * filterBarPinDriftMaxPx 时取消吸顶。
 *
 * @param outerListState 外层列表的滚动状态。
 */
@Composable
internal fun TrackFilterBarPin(
    outerListState: LazyListState,
    filterBarPinDriftMaxPx: Int,
    isFilterBarPinned: MutableState<Boolean>,
) {
    LaunchedEffect(outerListState, filterBarPinDriftMaxPx) {
        snapshotFlow { filterBarHeaderOffset(outerListState) }
            .collect { offset ->
                when {
                    offset == null -> isFilterBarPinned.value = false
                    offset <= 0 -> isFilterBarPinned.value = true
                    // An offset from 1 to filterBarPinDriftMaxPx matches no branch, so the flag
                    // keeps its last value. For example, with a max of 24 an offset of 10 stays
                    // pinned or unpinned as before.
                    offset > filterBarPinDriftMaxPx -> isFilterBarPinned.value = false
                }
            }
    }
}

/**
 * Returns null when no visible item has the key filter_bar_header.
 */
private fun filterBarHeaderOffset(state: LazyListState): Int? =
    state.layoutInfo.visibleItemsInfo
        .firstOrNull { item -> item.key == "filter_bar_header" }
        ?.offset
