/*
 * Disposes a live player's Compose effect: dispose detaches the lifecycle observer from its owner
 * first, then stops playback when a player was supplied.
 */
package com.brivirio.billiard.core.media

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.tencent.live2.V2TXLivePlayer

class PlayerDisposableEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val player: V2TXLivePlayer?,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        player?.stopPlay()
    }
}
