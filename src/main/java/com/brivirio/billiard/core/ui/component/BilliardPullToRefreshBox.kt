/*
 * Wraps content in a Material 3 pull-to-refresh container that draws its own loading row above a
 * header and the content, in place of the stock indicator. A pull reaches handleRefreshRequest,
 * which asks a gate that is told of each new touch-down whether to start a refresh. If it does, a
 * local loading flag stays on for at least a second and until the caller's isRefreshing turns
 * false. That flag, ORed with isRefreshing, drives both the container's refreshing state and how
 * far the status row is revealed. While pulling is disabled, downward overscroll is consumed, and
 * any request that still arrives only hides the indicator.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import com.brivirio.billiard.core.ui.paging.PagedPullGestureGate
import com.brivirio.billiard.core.ui.paging.PagedPullPreviousStatusReveal
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Caps the reveal progress during a pull, so a pull reaching distanceFraction 2.3 reveals at 1.5.
 */
private const val MaxPullStatusRevealProgress = 1.5f

/**
 * The local loading flag stays on at least this long after a granted refresh, however fast
 * isRefreshing clears.
 */
private const val MinimumPullLoadingVisibleMillis = 1_000L

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BilliardPullToRefreshBox(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    pullEnabled: Boolean = true,
    header: @Composable () -> Unit = {},
    content: @Composable BoxScope.() -> Unit
) {
    val state = rememberPullToRefreshState()
    val scope = rememberCoroutineScope()
    val pullRequestGate = remember { PagedPullGestureGate() }
    // Set when this box starts a refresh, so loading shows before the caller's isRefreshing
    // catches up.
    val showLoadingState = remember { mutableStateOf(false) }
    // Remembered callbacks and coroutines read the latest parameter values through these without
    // being recreated.
    val currentIsRefreshing = androidx.compose.runtime.rememberUpdatedState(isRefreshing)
    val currentPullEnabled = androidx.compose.runtime.rememberUpdatedState(pullEnabled)
    val isLoading = showLoadingState.value || isRefreshing
    val isRefreshAreaVisible = isLoading || state.distanceFraction > 0f
    val pullStatusRevealProgress = billiardPullRefreshRevealProgress(
        distanceFraction = state.distanceFraction,
        isPullRequestActive = isLoading
    )
    // Swallows downward scroll deltas while pulling is disabled so the refresh indicator never engages
    val disablePullConnection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                return Offset.Zero
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Once y is positive the whole available offset, x included, is returned as
                // consumed.
                if (!currentPullEnabled.value && available.y > 0f) return available
                return Offset.Zero
            }
        }
    }
    // isLoading is a key, so the lambda is rebuilt and its last branch sees the current value.
    val handleRefreshRequest = remember<() -> Unit>(
        currentPullEnabled, scope, state, pullRequestGate, onRefresh, currentIsRefreshing, isLoading
    ) {
        {
            if (!currentPullEnabled.value) {
                scope.launch { state.animateToHidden() }
            } else if (pullRequestGate.tryConsumeRequest()) {
                showLoadingState.value = true
                onRefresh()
                scope.launch {
                    // A refresh that ends at 400 ms still shows loading for 1000 ms. One that ends
                    // at 3 s keeps it until then, through the wait on isRefreshing below.
                    delay(MinimumPullLoadingVisibleMillis)
                    if (currentIsRefreshing.value) {
                        snapshotFlow { currentIsRefreshing.value }
                            .first { refreshing -> !refreshing }
                    }
                    showLoadingState.value = false
                }
            } else if (!isLoading) {
                scope.launch { state.animateToHidden() }
            }
        }
    }

    PullToRefreshBox(
        isRefreshing = isLoading,
        onRefresh = handleRefreshRequest,
        modifier = modifier
            .pointerInput(pullRequestGate) {
                awaitEachGesture {
                    // The Initial pass with requireUnconsumed = false sees each touch-down before
                    // children and even when they consume it.
                    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    pullRequestGate.onGestureStarted()
                }
            },
        state = state,
        indicator = {},
        content = {
            Column(
                modifier = Modifier.fillMaxSize().nestedScroll(disablePullConnection),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                PagedPullPreviousStatusReveal(pullStatusRevealProgress) {
                    // The loading row is composed only while loading or pulled, so an idle box
                    // reveals nothing.
                    if (isRefreshAreaVisible) {
                        BilliardRefreshLoadingContent()
                    }
                }
                header()
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    content()
                }
            }
        }
    )
}

/**
 * Active loading gives 1. NaN, infinite or non-positive fractions give 0. Otherwise the fraction
 * is capped, for example 0.8 gives 0.8 and 2.3 gives 1.5.
 */
fun billiardPullRefreshRevealProgress(distanceFraction: Float, isPullRequestActive: Boolean): Float {
    if (isPullRequestActive) return 1f
    if (!distanceFraction.isFinite() || distanceFraction <= 0f) return 0f
    return distanceFraction.coerceAtMost(MaxPullStatusRevealProgress)
}
