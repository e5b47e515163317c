/*
 * Reports not-ready, scrolls the outer list to the filter bar, then suspends on snapshot flows
 * until the bar pins and a usable hole rectangle appears. Each wait resumes only when layout
 * updates the state it observes.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.flow.first

/**
 * 首页引导：滚到筛选栏 → 等吸顶 → 等内容类型挖孔矩形可用后，通过 [onHomeGuideAnchorReady] 回调该矩形。
 */
internal suspend fun runHomeGuideAnchorSequence(
    prepareHomeGuide: Boolean,
    onHomeGuideAnchorReady: (Boolean, Rect?) -> Unit,
    outerListState: LazyListState,
    filterBarIndex: Int,
    contentTypeHoleLocal: MutableState<Rect?>,
    filterBarPinDriftMaxPx: Int,
) {
    if (!prepareHomeGuide) {
        onHomeGuideAnchorReady(false, null)
        return
    }
    // Clearing the stale rectangle makes the last wait accept only one measured after this scroll.
    onHomeGuideAnchorReady(false, null)
    contentTypeHoleLocal.value = null

    // Waits until the item at filterBarIndex exists, e.g. index 3 needs a total count of at least
    // 4.
    snapshotFlow { outerListState.layoutInfo.totalItemsCount }.first { c -> c > filterBarIndex }

    outerListState.animateScrollToItem(filterBarIndex)

    val filterBarKey = "filter_bar_header"
    // 等筛选栏进入可见区域且距顶部不超过允许的漂移量，即视为已吸顶
    snapshotFlow {
        outerListState.layoutInfo.visibleItemsInfo
            .firstOrNull { visibleItem -> visibleItem.key == filterBarKey }
            ?.offset
    }.first { offset -> offset != null && offset <= filterBarPinDriftMaxPx }

    snapshotFlow { contentTypeHoleLocal.value }.first { rect ->
        rect != null && rect.width > 0f && rect.height > 0f && rect.top >= 0f
    }

    onHomeGuideAnchorReady(true, contentTypeHoleLocal.value)
}
