/*
 * Detaches the given lifecycle observer when a Compose DisposableEffect leaves composition, so the
 * observer stops receiving lifecycle events afterwards.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class BrowsingHistoryDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
