/*
 * Runs filterBarRecalibrate each time the lifecycle reaches RESUMED; repeatOnLifecycle cancels
 * that run when it drops below RESUMED and returns only once destroyed.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun watchFilterBarPinWhileResumed(
    lifecycleOwner: LifecycleOwner,
    outerListState: LazyListState,
    filterBarPinDriftMaxPx: Int,
) {
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        filterBarRecalibrate(outerListState, filterBarPinDriftMaxPx)
    }
}
