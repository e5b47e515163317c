/*
 * Suspending effect that scrolls the outer list to the filter bar and then reports the guide
 * anchor once the hole rect is usable. It always resets the anchor first. Only when
 * prepareHomeGuide is set does it wait, in order, for the item count, the scroll, the header
 * offset and a valid rect. Each wait uses snapshotFlow with first, which suspends until the state
 * satisfies the predicate.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

private class NewsContentHomeGuideEffect(
    private val prepareHomeGuide: Boolean,
    private val onHomeGuideAnchorReady: (Boolean, Rect?) -> Unit,
    private val outerListState: LazyListState,
    private val filterBarIndex: Int,
    private val contentTypeHoleLocal: MutableState<Rect?>,
    private val filterBarPinDriftMaxPx: Int,
) : suspend CoroutineScope.() -> Unit {
    /** 筛选条 item 顶边在当前列表视口中的 y，不可见时为 null。 */
    private fun headerOffset(): Int? = outerListState.layoutInfo.visibleItemsInfo
        .firstOrNull { it.key == "filter_bar_header" }?.offset
    /**
     * The header wait passes only for a visible header within filterBarPinDriftMaxPx: with a limit
     * of 8, an offset of 5 passes, while 12 or a header out of view keeps waiting.
     */
    override suspend fun invoke(scope: CoroutineScope) {
                val anchorListener = onHomeGuideAnchorReady
                // This call comes before the prepareHomeGuide check, so the anchor is cleared even
                // when no guide is prepared.
                anchorListener(false, null)
                if (!prepareHomeGuide) {
                    return
                }
                // Cleared so a rect left from an earlier run cannot satisfy the final wait; the
                // wait needs a new value to be written.
                contentTypeHoleLocal.value = null
                // 先等 LazyColumn 的条目数超过筛选条所在的 index
                snapshotFlow { outerListState.layoutInfo.totalItemsCount }.first { it > filterBarIndex }
                // 滚到筛选条 item
                outerListState.animateScrollToItem(filterBarIndex)
                // 等筛选条顶边偏移不超过允许的漂移量
                snapshotFlow { headerOffset() }
                    .first { it != null && it <= filterBarPinDriftMaxPx }
                // 等挖孔区域有有效的尺寸和位置
                snapshotFlow { contentTypeHoleLocal.value }
                    .first { r ->
                        r != null &&
                            r.right - r.left > 0f &&
                            r.bottom - r.top > 0f &&
                            r.top >= 0f
                    }
                // The rect is read again after the wait that required it to be non-null, with
                // positive width and height and a non-negative top.
                anchorListener(true, contentTypeHoleLocal.value)
    }

}
