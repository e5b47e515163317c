/*
 * Mirrors one feed page's TXVodPlayer events and network status into Compose state shared with the
 * screen. Prepared and first-frame events apply any pending seek, and pause a WARM player.
 * Progress events pass through the pool's acceptProgressSample before the shown position and
 * analytics update. The end event resets progress in both state and pool, and every event code
 * also sets toastMsg and the buffering flag.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.os.Bundle

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayer
import com.brivirio.billiard.core.media.FeedRole
import com.brivirio.billiard.core.media.FeedVodPlayerPool
import com.brivirio.billiard.core.media.ForceUpdate

private class FeedPlayListener(
    private val pool: FeedVodPlayerPool,
    private val page: Int,
    private val playAnalyticsRef: androidx.compose.runtime.State<com.brivirio.billiard.core.analytics.VideoPlayProgressTracker?>,
    private val frameSignaled: MutableState<Boolean>,
    private val pendingSeekMs: MutableState<Long>,
    private val currentProgressMs: MutableFloatState,
    private val activeRole: MutableState<FeedRole>,
    private val durationMs: MutableFloatState,
    private val hasEnded: MutableState<Boolean>,
    private val hasStartedPlaying: MutableState<Boolean>,
    private val toastMsg: MutableIntState,
    private val buffering: MutableState<ForceUpdate<Boolean>>
) : ITXVodPlayListener {
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        val isPrepared = event == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED
        val isVideoRenderedEvent = event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME
        if (isPrepared || isVideoRenderedEvent) {
            if (isVideoRenderedEvent)
                frameSignaled.markSurfaceContentVisible()
            // The seek is held in milliseconds but the player takes seconds, so 12500 becomes
            // 12.5. It runs on prepare and again on first frame, and is cleared only on first
            // frame, so it is tried twice. Zero means none.
            val seekAt = pendingSeekMs.value
            if (seekAt > 0) {
                player.seek(seekAt / 1000f)
                currentProgressMs.floatValue = seekAt.toFloat()
                if (isVideoRenderedEvent)
                    pendingSeekMs.value = 0L
            }
            // Only a HOT player keeps playing past its first frame.
            if (isVideoRenderedEvent && activeRole.value == FeedRole.WARM)
                player.pause()
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // A positive event value is used; otherwise the player's seconds are converted, e.g.
            // 3.2 becomes 3200.
            val progressMs = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS)
                .takeIf { it > 0 }?.toLong()
                ?: (player.currentPlaybackTime * 1000f).toLong()
            // Duration is stored on every progress event, whatever the role or the pool's answer.
            val duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS)
            durationMs.floatValue = duration.toFloat()
            val canUpdateUi = activeRole.value == FeedRole.HOT
            // The pool decides whether this sample is kept. Only a kept sample moves the shown
            // position, and analytics hear of it only for a HOT player past zero.
            val shouldWritePool = pool.acceptProgressSample(page, progressMs, canUpdateUi)
            if (shouldWritePool) {
                currentProgressMs.floatValue = progressMs.toFloat()
                if (canUpdateUi && progressMs > 0L)
                    playAnalyticsRef.value?.onPlaying(
                        currentProgressMs.floatValue.toLong(),
                        durationMs.floatValue.toLong()
                    )
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            // The pool's saved position for this page is also cleared, so a replay starts at zero.
            hasEnded.value = true
            hasStartedPlaying.value = false
            if (activeRole.value == FeedRole.HOT)
                playAnalyticsRef.value?.onEnded(durationMs.floatValue.toLong())
            pool.clearPageProgress(page)
            currentProgressMs.floatValue = 0f
        }
        toastMsg.intValue = event
        // Disconnect, loading and reconnect warnings set false; every other code sets true, each
        // time in a new ForceUpdate.
        if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT || event == TXLiveConstants.PLAY_EVT_PLAY_LOADING)
            buffering.value = ForceUpdate(false)
        else if (event == 0)
            buffering.value = ForceUpdate(true)
        else if (event != TXLiveConstants.PLAY_WARNING_RECONNECT)
            buffering.value = ForceUpdate(true)
        else
            buffering.value = ForceUpdate(false)
    }
    override fun onNetStatus(player: TXVodPlayer, status: Bundle) {
        // Above 10 fps the flag is set true only if it is currently false.
        val fps = status.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS)
        if (fps > 0)
            frameSignaled.markSurfaceContentVisible()
        if (fps > 10 && !buffering.value.value)
            buffering.value = ForceUpdate(true)
    }
}
