/*
 * Turns live-player callbacks into shared Compose state. The playing, loading, statistics, warning
 * and error callbacks each rewrite the buffering flag, and some also refresh the connection time
 * or the disconnected flag. Resolution and statistics callbacks both send the reported size to
 * onKnownVideoSize, whose caller-owned IntRefs let each new size be published once. Errors also
 * notify the caller.
 */
package com.brivirio.billiard.core.media

import android.os.Bundle
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePlayer
import com.tencent.live2.V2TXLivePlayerObserver
import com.tencent.rtmp.ui.TXCloudVideoView
import com.brivirio.billiard.core.common.AppLogger
import kotlin.jvm.internal.Ref

internal class TxLivePlayerObserver(
    private val preservePortraitAspect: Boolean,
    private val fillMode: TxLiveFillMode,
    private val videoView: TXCloudVideoView,
    bufferingDelegate: MutableState<ForceUpdate<Boolean>>,
    connectionTimeDelegate: MutableState<Long>,
    disconnectedDelegate: MutableState<Boolean>,
    private val lastVideoWidth: Ref.IntRef,
    private val lastVideoHeight: Ref.IntRef,
    private val isFullscreen: Boolean,
    private val onVideoSizeChanged: ((Int, Int) -> Unit)?,
    private val videoWidthDelegate: MutableIntState,
    private val videoHeightDelegate: MutableIntState,
    private val onSignalAbnormal: () -> Unit,
    private val onRefreshClick: () -> Unit
) : V2TXLivePlayerObserver() {

    /**
     * These delegates read and write the passed-in Compose states directly, so every assignment
     * here is visible wherever the caller reads those states.
     */
    private var buffering: ForceUpdate<Boolean> by bufferingDelegate
    private var connectionTime: Long by connectionTimeDelegate
    private var isDisconnected: Boolean by disconnectedDelegate

    override fun onVideoPlaying(player: V2TXLivePlayer?, firstPlay: Boolean, extraInfo: Bundle?) {
        AppLogger.w("TxLivePlayerView", "onVideoPlaying: $firstPlay")
        // The connection time is refreshed only when the previous buffering value was false.
        // Coming out of buffering, it keeps its earlier value; the statistics and warning
        // callbacks follow the same rule.
        if (!buffering.value) {
            connectionTime = System.currentTimeMillis()
        }
        buffering = ForceUpdate(false)
        isDisconnected = false
        // If the view is still fully transparent 1.5 s after playback starts, it is made visible,
        // in case no size report has revealed it yet.
        if (preservePortraitAspect && fillMode == TxLiveFillMode.Fill) {
            videoView.postDelayed({
                if (videoView.alpha == 0f)
                    videoView.alpha = 1f
            }, 1500)
        }
    }

    override fun onVideoResolutionChanged(player: V2TXLivePlayer?, width: Int, height: Int) {
        onKnownVideoSize(
            lastVideoWidth, lastVideoHeight, preservePortraitAspect, fillMode, videoView,
            isFullscreen, onVideoSizeChanged, videoWidthDelegate, videoHeightDelegate, player,
            width, height
        )
    }

    override fun onVideoLoading(player: V2TXLivePlayer?, extraInfo: Bundle?) {
        AppLogger.w("TxLivePlayerView", "onVideoLoading")
        buffering = ForceUpdate(true)
    }

    override fun onStatisticsUpdate(
        player: V2TXLivePlayer?,
        statistics: V2TXLiveDef.V2TXLivePlayerStatistics?
    ) {
        AppLogger.w(
            "TxLivePlayerView",
            "onStatisticsUpdate: " + statistics?.fps + " " + statistics?.netSpeed
        )
        onKnownVideoSize(
            lastVideoWidth, lastVideoHeight, preservePortraitAspect, fillMode, videoView,
            isFullscreen, onVideoSizeChanged, videoWidthDelegate, videoHeightDelegate, player,
            statistics?.width ?: 0, statistics?.height ?: 0
        )
        // Frame rate decides buffering: above 10 fps counts as playing, while 10 or less counts as
        // buffering, as do missing statistics (fps 0). For example, 25 fps clears buffering and 8
        // fps sets it.
        val fps = statistics?.fps ?: 0
        if (fps > 10) {
            if (!buffering.value) {
                connectionTime = System.currentTimeMillis()
            }
            buffering = ForceUpdate(false)
        } else {
            buffering = ForceUpdate(true)
        }
    }

    override fun onWarning(player: V2TXLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
        AppLogger.w("TxLivePlayerView", "onWarning: $code $msg")
        // Only codes 0 and 2105 count as playing; any other warning marks the stream as buffering.
        if (code == 0 || code == 2105) {
            if (!buffering.value) {
                connectionTime = System.currentTimeMillis()
            }
            buffering = ForceUpdate(false)
        } else {
            buffering = ForceUpdate(true)
        }
    }

    override fun onError(player: V2TXLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
        AppLogger.e("TxLivePlayerView", "onError: $code $msg")
        // Any error marks the stream buffering and disconnected and notifies the caller; code -8
        // also invokes the refresh callback after that.
        buffering = ForceUpdate(true)
        isDisconnected = true
        onSignalAbnormal.invoke()
        if (code == -8) {
            onRefreshClick.invoke()
        }
    }
}

/**
 * Publishes a new non-zero video size once. With portrait preservation in Fill mode, a portrait
 * stream outside fullscreen is shown whole (Fit) and a landscape one fills the view.
 */
private fun onKnownVideoSize(
    lastVideoWidth: Ref.IntRef,
    lastVideoHeight: Ref.IntRef,
    preservePortraitAspect: Boolean,
    fillMode: TxLiveFillMode,
    videoView: TXCloudVideoView,
    isFullscreen: Boolean,
    onVideoSizeChanged: ((Int, Int) -> Unit)?,
    videoWidth: MutableIntState,
    videoHeight: MutableIntState,
    player: V2TXLivePlayer?,
    width: Int,
    height: Int,
) {
    // Non-positive sizes are ignored; the statistics callback passes 0x0 when statistics are null.
    if (width <= 0 || height <= 0) return
    // Both callbacks may report the same size again and again. Comparing against the shared last
    // size means the fill mode and the size callback run only on a real change.
    if (width == lastVideoWidth.element && height == lastVideoHeight.element) return
    lastVideoWidth.element = width
    lastVideoHeight.element = height
    videoWidth.intValue = width
    videoHeight.intValue = height
    if (preservePortraitAspect && fillMode == TxLiveFillMode.Fill) {
        // Example outside fullscreen: 720x1280 is portrait, so Fit shows the whole frame, while
        // 1920x1080 uses ScaleFill. In fullscreen, every size uses ScaleFill.
        player?.setRenderFillMode(
            if (height > width && !isFullscreen) V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit
            else V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeScaleFill
        )
        // Making the view opaque here also turns the delayed reveal in onVideoPlaying into a
        // no-op, since that check needs alpha 0.
        videoView.alpha = 1f
    }
    onVideoSizeChanged?.invoke(width, height)
}
