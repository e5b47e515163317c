/*
 * Disposes a video screen's effect by removing its lifecycle observer from the owner and then
 * stopping the player with stopPlay(true).
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tencent.rtmp.TXVodPlayer

internal class VodPlayerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val txVodPlayer: TXVodPlayer
) : DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        txVodPlayer.stopPlay(true)
    }

}
