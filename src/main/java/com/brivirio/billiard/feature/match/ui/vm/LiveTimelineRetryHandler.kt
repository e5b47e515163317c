/*
 * Reacts to a live-timeline load error by showing a refresh-failed toast once, and only for a
 * non-initial load while the pending flag is set.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.common.AppError

internal class LiveTimelineRetryHandler(
    private val model: MatchDetailViewModel
) : suspend (AppError, Boolean) -> Unit {
    override suspend fun invoke(
        error: AppError,
        isInitialLoad: Boolean
    ) {
        if (!isInitialLoad && model.pendingLiveTimelineRefreshFailureToast) {
            model.pendingLiveTimelineRefreshFailureToast = false
            model.sendEffect(
                MatchDetailUiEffect.ShowToast(MatchDetailToastCode.RefreshFailed)
            )
            return
        }
        // For an initial load or an unset flag, it only clears the flag, so no stale toast shows
        // on a later error.
        model.pendingLiveTimelineRefreshFailureToast = false
    }
}
