/*
 * Ends a VOD player's Compose effect. The lifecycle observer is removed first, then playback stops
 * with true passed to stopPlay; a null player is only unregistered.
 */
package com.brivirio.billiard.core.media

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tencent.rtmp.TXVodPlayer

internal class TxVodPlayerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val player: TXVodPlayer?
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        player?.stopPlay(true)
    }
}
