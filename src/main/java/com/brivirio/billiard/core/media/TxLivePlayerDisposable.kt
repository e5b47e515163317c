/*
 * Ends a live player's Compose effect by unregistering the lifecycle observer before stopping
 * playback, so no later lifecycle event reaches the stopped player; a null player is only
 * unregistered.
 */
package com.brivirio.billiard.core.media

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tencent.live2.V2TXLivePlayer

internal class TxLivePlayerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val player: V2TXLivePlayer?
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        player?.stopPlay()
    }
}
