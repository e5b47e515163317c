/*
 * Turns live-player callbacks into shared Compose state. Loading, low frame rates, other warnings
 * and errors set buffering to true, while playing, frame rates above 10 and warning codes 2105 or
 * 0 set it to false. Each path that sets it false first stamps connectionTime with the current
 * time, but only when the previous state was already not buffering. Errors also set disconnected
 * and call onSignalAbnormal.
 */
package com.brivirio.billiard.core.media

import android.os.Bundle

import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePlayer
import com.tencent.live2.V2TXLivePlayerObserver
import com.brivirio.billiard.core.common.AppLogger

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

/**
 * Observer for [V2TXLivePlayer] events.
 *
 * Updates the buffering, connection-time and disconnected state directly and
 * reports video size changes, abnormal signal and refresh requests via callbacks.
 */
class TxLivePlayerEventObserver(
    private val buffering: MutableState<ForceUpdate<Boolean>>,
    private val connectionTime: MutableState<Long>,
    private val disconnected: MutableState<Boolean>,
    private val isFullscreen: Boolean,
    private val lastVideoWidth: Ref.IntRef,
    private val lastVideoHeight: Ref.IntRef,
    private val onVideoSizeChanged: (width: Int, height: Int) -> Unit,
    private val onSignalAbnormal: () -> Unit,
    private val onRefreshClick: () -> Unit,
) : V2TXLivePlayerObserver() {

    override fun onVideoLoading(player: V2TXLivePlayer?, extraInfo: Bundle?) {
        AppLogger.w("TxLivePlayerView", "onVideoLoading")
        buffering.value = ForceUpdate(true)
    }

    override fun onVideoPlaying(player: V2TXLivePlayer?, firstPlay: Boolean, extraInfo: Bundle?) {
        AppLogger.w("TxLivePlayerView", "onVideoPlaying: $firstPlay")
        // Reads the state before the assignment below, because the check needs the previous
        // buffering value.
        if (!buffering.value.value) {
            connectionTime.value = System.currentTimeMillis()
        }
        buffering.value = ForceUpdate(false)
        disconnected.value = false
    }

    override fun onStatisticsUpdate(player: V2TXLivePlayer?, statistics: V2TXLiveDef.V2TXLivePlayerStatistics?) {
        AppLogger.w("TxLivePlayerView", "onStatisticsUpdate: ${statistics?.fps} ${statistics?.netSpeed}")
        // Size changes are tracked only in fullscreen. Zero sizes are ignored, and the shared refs
        // give one callback per change, so repeated 1920×1080 reports call onVideoSizeChanged
        // once.
        if (isFullscreen) {
            val w = statistics?.width ?: 0
            val h = statistics?.height ?: 0
            if (w > 0 && h > 0 && (w != lastVideoWidth.element || h != lastVideoHeight.element)) {
                lastVideoWidth.element = w
                lastVideoHeight.element = h
                onVideoSizeChanged(w, h)
            }
        }
        // Missing statistics count as 0 fps, and exactly 10 fps still counts as buffering.
        val logFps = statistics?.fps ?: 0
        if (logFps > 10) {
            if (!buffering.value.value) {
                connectionTime.value = System.currentTimeMillis()
            }
            buffering.value = ForceUpdate(false)
        } else {
            buffering.value = ForceUpdate(true)
        }
    }

    override fun onWarning(player: V2TXLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
        AppLogger.w("TxLivePlayerView", "onWarning: $code $msg")
        when (code) {
            // These two codes count as healthy; any other warning code marks the player as
            // buffering.
            2105, 0 -> {
                if (!buffering.value.value) connectionTime.value = System.currentTimeMillis()
                buffering.value = ForceUpdate(false)
            }
            else -> buffering.value = ForceUpdate(true)
        }
    }

    override fun onError(player: V2TXLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
        AppLogger.e("TxLivePlayerView", "onError: $code $msg")
        buffering.value = ForceUpdate(true)
        disconnected.value = true
        onSignalAbnormal()
        // Code -8 also calls onRefreshClick, after the abnormal-signal callback.
        if (code == -8) {
            onRefreshClick()
        }
    }
}
