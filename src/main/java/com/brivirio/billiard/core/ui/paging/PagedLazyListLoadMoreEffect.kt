/*
 * Watches a lazy list, grid or staggered grid and calls a paging callback when the user nears an
 * edge of the loaded items. Each effect launches a coroutine keyed on the scroll state, request
 * key and threshold. It turns layout info into a snapshot flow of scroll activity and edge
 * proximity, then passes each emission to a PagedLoadMoreGestureGate that decides whether to fire.
 * The three load-more effects differ only in the state type they read, while the load-previous
 * effect tests the top edge through shouldReachPreviousPagingThreshold.
 */
package com.brivirio.billiard.core.ui.paging

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow

/** Default number of trailing items that must be visible before loading the next paged list slice. */
private const val DEFAULT_LOAD_MORE_THRESHOLD = 3

/**
 * Calls onLoadMore for a LazyColumn or LazyRow when the gate allows it. Changing requestKey or
 * threshold relaunches the effect with a new gate instance, discarding whatever the old gate held.
 */
@Composable
fun PagedLazyListLoadMoreEffect(
    listState: LazyListState,
    onLoadMore: () -> Unit,
    requestKey: Any = Unit,
    threshold: Int = DEFAULT_LOAD_MORE_THRESHOLD,
    enabled: Boolean = true
) {
    // With threshold 0, nearEnd would need an index at or past totalItemsCount and could never
    // hold, so zero and negative values fail at composition.
    require(threshold > 0) { "threshold must be greater than zero" }
    // A new lambda never restarts collection or resets the gate. Because the enabled value is a
    // State read inside snapshotFlow, toggling enabled emits a fresh triple.
    val currentOnLoadMore by rememberUpdatedState(onLoadMore)
    val currentEnabled by rememberUpdatedState(enabled)
    LaunchedEffect(listState, requestKey, threshold) {
        // The gate is created inside the effect, so its state lasts only for this launch.
        val loadMoreGate = PagedLoadMoreGestureGate()
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index
            // With 20 items and threshold 3, nearEnd is true once the last visible index is 17 or
            // more. No visible items or an empty list gives false. snapshotFlow emits only when
            // the triple differs from the previous one.
            Triple(
                listState.isScrollInProgress,
                lastVisibleIndex != null &&
                    layoutInfo.totalItemsCount > 0 &&
                    lastVisibleIndex >= layoutInfo.totalItemsCount - threshold,
                currentEnabled
            )
        }.collect { (isScrolling, nearEnd, loadingEnabled) ->
            if (loadMoreGate.shouldLoad(isScrolling, nearEnd, loadingEnabled)) {
                currentOnLoadMore()
            }
        }
    }
}

/**
 * Same logic for LazyVerticalGrid and LazyHorizontalGrid. Indices count items, not rows or
 * columns, so threshold 3 means three items.
 */
@Composable
fun PagedLazyGridLoadMoreEffect(
    gridState: LazyGridState,
    onLoadMore: () -> Unit,
    requestKey: Any = Unit,
    threshold: Int = DEFAULT_LOAD_MORE_THRESHOLD,
    enabled: Boolean = true
) {
    require(threshold > 0) { "threshold must be greater than zero" }
    val currentOnLoadMore by rememberUpdatedState(onLoadMore)
    val currentEnabled by rememberUpdatedState(enabled)
    LaunchedEffect(gridState, requestKey, threshold) {
        val loadMoreGate = PagedLoadMoreGestureGate()
        snapshotFlow {
            val layoutInfo = gridState.layoutInfo
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index
            Triple(
                gridState.isScrollInProgress,
                lastVisibleIndex != null &&
                    layoutInfo.totalItemsCount > 0 &&
                    lastVisibleIndex >= layoutInfo.totalItemsCount - threshold,
                currentEnabled
            )
        }.collect { (isScrolling, nearEnd, loadingEnabled) ->
            if (loadMoreGate.shouldLoad(isScrolling, nearEnd, loadingEnabled)) {
                currentOnLoadMore()
            }
        }
    }
}

/**
 * Same logic for staggered grids, taking the last entry of visibleItemsInfo as the furthest
 * visible item.
 */
@Composable
fun PagedLazyStaggeredGridLoadMoreEffect(
    staggeredGridState: LazyStaggeredGridState,
    onLoadMore: () -> Unit,
    requestKey: Any = Unit,
    threshold: Int = DEFAULT_LOAD_MORE_THRESHOLD,
    enabled: Boolean = true
) {
    require(threshold > 0) { "threshold must be greater than zero" }
    val currentOnLoadMore by rememberUpdatedState(onLoadMore)
    val currentEnabled by rememberUpdatedState(enabled)
    LaunchedEffect(staggeredGridState, requestKey, threshold) {
        val loadMoreGate = PagedLoadMoreGestureGate()
        snapshotFlow {
            val layoutInfo = staggeredGridState.layoutInfo
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index
            Triple(
                staggeredGridState.isScrollInProgress,
                lastVisibleIndex != null &&
                    layoutInfo.totalItemsCount > 0 &&
                    lastVisibleIndex >= layoutInfo.totalItemsCount - threshold,
                currentEnabled
            )
        }.collect { (isScrolling, nearEnd, loadingEnabled) ->
            if (loadMoreGate.shouldLoad(isScrolling, nearEnd, loadingEnabled)) {
                currentOnLoadMore()
            }
        }
    }
}

/**
 * Invokes [onLoadPrevious] when the first visible item comes within [threshold] items of the top.
 */
@Composable
fun PagedLazyListLoadPreviousEffect(
    listState: LazyListState,
    onLoadPrevious: () -> Unit,
    requestKey: Any = Unit,
    threshold: Int = DEFAULT_LOAD_MORE_THRESHOLD,
    requireBackwardScroll: Boolean = false
) {
    require(threshold > 0) { "threshold must be greater than zero" }
    val currentOnLoadPrevious by rememberUpdatedState(onLoadPrevious)
    // The callback is a key-free updated state, but requireBackwardScroll is neither a key nor
    // wrapped. Its value captured at launch stays in use until a key changes.
    LaunchedEffect(listState, requestKey, threshold) {
        val loadPreviousGate = PagedLoadMoreGestureGate()
        snapshotFlow {
            val firstVisibleIndex = listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index
            // When requireBackwardScroll is false, the direction test always passes. When it is
            // true, the last scroll must have moved backward.
            listState.isScrollInProgress to
                shouldReachPreviousPagingThreshold(
                    firstVisibleIndex = firstVisibleIndex,
                    totalItemsCount = listState.layoutInfo.totalItemsCount,
                    threshold = threshold,
                    lastScrolledBackward = !requireBackwardScroll || listState.lastScrolledBackward
                )
        }.collect { (isScrolling, reachedTop) ->
            if (loadPreviousGate.shouldLoad(isScrolling, reachedTop)) {
                currentOnLoadPrevious()
            }
        }
    }
}

/** Pure threshold predicate used by the load-previous effect. */
fun shouldReachPreviousPagingThreshold(
    firstVisibleIndex: Int?,
    totalItemsCount: Int,
    threshold: Int,
    lastScrolledBackward: Boolean
): Boolean {
    // All four conditions must hold. With threshold 3, first visible indices 0 to 2 qualify, while
    // a null index or zero items yield false.
    return firstVisibleIndex != null &&
        totalItemsCount > 0 &&
        firstVisibleIndex < threshold &&
        lastScrolledBackward
}
