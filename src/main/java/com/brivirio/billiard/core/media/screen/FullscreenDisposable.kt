/*
 * Ends a fullscreen playback effect. On dispose it records the exit position unless
 * VideoPlaybackState.fromFullscreen is set, then removes the lifecycle observer and stops the
 * player. It is meant to be returned from the DisposableEffect that added that observer.
 */
package com.brivirio.billiard.core.media.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableFloatState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tencent.rtmp.TXVodPlayer
import com.brivirio.billiard.core.media.activity.VideoPlaybackState

/**
 * 退出全屏时释放播放器；不是 fromFullscreen 时保存退出进度。
 */
internal class FullscreenDisposable(
    private val txVodPlayer: TXVodPlayer,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val currentProgressMsState: MutableFloatState
) : DisposableEffectResult {
    override fun dispose() {
        if (!VideoPlaybackState.fromFullscreen) {
            // The position passed in is the latest millisecond progress that VideoPlayListener
            // wrote into currentProgressMsState.
            captureFullscreenExitPosition(
                txVodPlayer,
                currentProgressMsState.floatValue
            )
        }
        lifecycleOwner.lifecycle.removeObserver(observer)
        txVodPlayer.stopPlay(true)
    }
}
