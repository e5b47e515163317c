/*
 * Turns a pull-down gesture on a list into a request for the previous page, using a Material3
 * pull-to-refresh box whose own indicator is suppressed in favour of a caller-drawn status row
 * above the content. When a pull completes, onRefresh asks the gesture gate whether this gesture
 * may issue a request. An accepted request bumps a generation counter, raises a local indicator
 * flag, calls onLoadPrevious and launches a coroutine that later lowers the flag. The pull
 * distance becomes a reveal progress, which a custom Layout uses to grow the status row's height
 * and opacity.
 */
package com.brivirio.billiard.core.ui.paging

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun PagedPullToLoadPreviousBox(
    listState: LazyListState,
    canLoadPrevious: Boolean,
    isLoadingPrevious: Boolean,
    onLoadPrevious: () -> Unit,
    modifier: Modifier = Modifier,
    requestKey: Any = Unit,
    hasPersistentPreviousStatus: Boolean = false,
    previousStatus: @Composable (isPulling: Boolean, isPreviousLoadActive: Boolean) -> Unit = { _, _ -> },
    content: @Composable BoxScope.(
        isPulling: Boolean,
        isPreviousLoadActive: Boolean,
    ) -> Unit,
) {
    val pullState = rememberPullToRefreshState()
    val scope = rememberCoroutineScope()
    // Keyed on requestKey, so a new key gets a fresh gate while an unchanged key keeps the same
    // one across recompositions.
    val gestureGate = remember(requestKey) { PagedPullGestureGate() }
    // Lets a pending hide coroutine detect that a newer request has since taken over the indicator
    // flag.
    val pullRequestGeneration = remember(listState, requestKey) { mutableLongStateOf(0L) }
    val showPullRefreshIndicator = remember(
        listState,
        requestKey,
    ) { mutableStateOf(false) }
    // The launched coroutine reads this holder, so it sees the caller's current loading flag
    // rather than the value captured when onRefresh ran.
    val latestIsLoadingPrevious = rememberUpdatedState(isLoadingPrevious)
    val isPulling = pullState.distanceFraction > 0f
    // The local flag keeps the indicator refreshing for the minimum time even if the caller's
    // loading flag drops early or never rises.
    val isPreviousLoadActive = showPullRefreshIndicator.value || isLoadingPrevious
    // A plain pull counts as visible status only when a previous page can actually be requested.
    val isIndicatorVisible = isPreviousLoadActive || (isPulling && canLoadPrevious)
    val statusRevealProgress = pagedPullPreviousStatusRevealProgress(
        distanceFraction = pullState.distanceFraction,
        isPullRequestActive = isPreviousLoadActive,
        hasPersistentStatus = hasPersistentPreviousStatus,
    )
    // Passing an empty indicator leaves all visual feedback to previousStatus and the reveal
    // layout.
    PullToRefreshBox(
        isRefreshing = isPreviousLoadActive,
        onRefresh = {
            if (gestureGate.tryConsumeRequest()) {
                // When nothing can be loaded, isRefreshing stays false, so the pull is animated
                // back explicitly.
                if (canLoadPrevious) {
                    // Example: two accepted requests capture generations 1 and 2, and the first
                    // coroutine then finds 2 and leaves the flag alone.
                    pullRequestGeneration.longValue = pullRequestGeneration.longValue + 1L
                    val requestGeneration = pullRequestGeneration.longValue
                    showPullRefreshIndicator.value = true
                    onLoadPrevious()
                    scope.launch {
                        // The flag stays up for at least 1000 ms, then until loading reports
                        // false, and waiting is skipped if loading has already ended.
                        delay(MinimumPullLoadingVisibleMillis)
                        if (latestIsLoadingPrevious.value) {
                            snapshotFlow { latestIsLoadingPrevious.value }.first { !it }
                        }
                        if (requestGeneration == pullRequestGeneration.longValue) {
                            showPullRefreshIndicator.value = false
                        }
                    }
                } else {
                    scope.launch {
                        pullState.animateToHidden()
                    }
                }
            } else if (!isPreviousLoadActive) {
                scope.launch {
                    pullState.animateToHidden()
                }
            }
        },
        modifier = modifier.pointerInput(gestureGate) {
            awaitEachGesture {
                // Passing requireUnconsumed = false lets the gate see each gesture start even when
                // the list consumes the down event.
                awaitFirstDown(requireUnconsumed = false)
                gestureGate.onGestureStarted()
            }
        },
        state = pullState,
        indicator = {},
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            PagedPullPreviousStatusReveal(
                revealProgress = statusRevealProgress,
            ) {
                // The status row and the content both receive isIndicatorVisible as their
                // isPreviousLoadActive argument.
                previousStatus(isPulling, isIndicatorVisible)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                content(isPulling, isIndicatorVisible)
            }
        }
    }
}

@Composable
fun PagedPullPreviousStatusReveal(
    revealProgress: Float,
    content: @Composable () -> Unit,
) {
    // Only the alpha is clamped, while the layout uses the raw progress so the row can grow past
    // its content height.
    val reveal = revealProgress.coerceIn(0f, 1f)
    Layout(
        content = content,
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer {
                alpha = reveal
                clip = true
            },
    ) { measurables, constraints ->
        val childConstraints = constraints.copy(minHeight = 0)
        // Children are measured with a minimum height of 0 so that their natural heights add up to
        // contentHeight.
        val placeables = measurables.map { measurable ->
            measurable.measure(childConstraints)
        }
        val contentHeight = placeables.sumOf { placeable -> placeable.height }
        // Example: 40 px content at progress 0.5 gives 20 px visible and y = -20, so the clip
        // shows the bottom half, while progress 1.5 gives 60 px and y = 10.
        val visibleHeight = (contentHeight * revealProgress)
            .roundToInt()
            .coerceIn(constraints.minHeight, constraints.maxHeight)
        // The row takes the width of its widest child, or the minimum width when there are no
        // children.
        val width = placeables.maxOfOrNull { placeable -> placeable.width }
            ?.coerceIn(constraints.minWidth, constraints.maxWidth)
            ?: constraints.minWidth

        layout(width, visibleHeight) {
            // Up to full reveal the content stays bottom-anchored so it moves with the pull;
            // when pulled further, it is centered in the visible height.
            var y = if (revealProgress <= 1f) {
                visibleHeight - contentHeight
            } else {
                (visibleHeight - contentHeight) / 2
            }
            // Children are stacked top to bottom from the computed starting offset.
            placeables.forEach { placeable ->
                placeable.placeRelative(x = 0, y = y)
                y += placeable.height
            }
        }
    }
}

/**
 * Returns full reveal while a request is active or the status is persistent, otherwise the pull
 * fraction capped at 1.5, with NaN, infinite, zero or negative fractions giving 0.
 */
fun pagedPullPreviousStatusRevealProgress(
    distanceFraction: Float,
    isPullRequestActive: Boolean,
    hasPersistentStatus: Boolean = false,
): Float {
    return if (isPullRequestActive || hasPersistentStatus) {
        1f
    } else {
        distanceFraction.takeIf { it.isFinite() && it > 0f }
            ?.coerceAtMost(MaxPullStatusRevealProgress)
            ?: 0f
    }
}

/**
 * The shortest time a pull-triggered indicator stays in the refreshing state.
 */
private const val MinimumPullLoadingVisibleMillis = 1_000L
/**
 * Lets the status row grow to one and a half times its content height while over-pulling.
 */
private const val MaxPullStatusRevealProgress = 1.5f
