/*
 * Acts as the dispose result of a Compose effect: on dispose it detaches the lifecycle observer
 * from its owner, then stops playback with stopPlay(true).
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.tencent.rtmp.TXVodPlayer

private class TxVideoPlayerDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val txVodPlayer: TXVodPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        txVodPlayer.stopPlay(true)
    }
}
