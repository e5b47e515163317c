/*
 * Calls the tracker's onExit when the effect is disposed, doing nothing if no tracker is set.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult

private class PlayAnalyticsDisposer(
    private val playAnalyticsRef: androidx.compose.runtime.State<com.brivirio.billiard.core.analytics.VideoPlayProgressTracker?>
) : DisposableEffectResult {
    override fun dispose() = playAnalyticsRef.value?.onExit() ?: Unit
}
