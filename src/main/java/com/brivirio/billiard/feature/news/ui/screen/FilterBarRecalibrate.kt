/*
 * Suspending wrapper that runs recalibrateFilterBarPinIfDrifted on the outer list with the given
 * drift limit.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun filterBarRecalibrate(
    outerListState: LazyListState,
    filterBarPinDriftMaxPx: Int,
) {
    outerListState.recalibrateFilterBarPinIfDrifted(filterBarPinDriftMaxPx)
}
