/*
 * Runs the filter-bar drift check on the outer list each time the screen's lifecycle reaches
 * RESUMED, and cancels it when the lifecycle drops below that state.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

@Composable
internal fun observeFilterBarPinDrift(
    outerListState: LazyListState,
    filterBarPinDriftMaxPx: Int,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect restarts if the list state or the lifecycle owner is replaced, so it never keeps
    // watching an old owner.
    LaunchedEffect(
        outerListState,
        lifecycleOwner,
    ) {
        // 每次回到前台时校正过滤栏吸顶位置
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            recalibrateFilterBarPinIfDrifted(outerListState, filterBarPinDriftMaxPx)
        }
    }
}
