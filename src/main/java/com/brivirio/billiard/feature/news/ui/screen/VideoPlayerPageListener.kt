/*
 * Turns Tencent VOD player callbacks into writes on Compose state holders owned by one feed page.
 * On the first I-frame it marks the frame. For HOT or WARM roles it also applies and clears the
 * pending seek, and WARM then pauses. Progress events update position and duration and persist
 * progress while HOT. The end event clears stored progress. Every event is then recorded as the
 * latest code and resets the buffering wrapper, and onNetStatus sets the wrapper back to true once
 * the frame rate exceeds 10.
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

/**
 * VOD 事件监听：首帧（应用待跳转位置，WARM 页随后暂停）、进度缓存、结束、Toast 事件码、缓冲。
 * 由 [VideoPlayerPage] 在 [DisposableEffect] 中创建并挂入 [FeedVodPlayerPool]。
 */
internal class VideoPlayerPageListener(
    private val pool: FeedVodPlayerPool,
    private val page: Int,
    private val hasReceivedFirstFrame: MutableState<Boolean>,
    private val activeRole: MutableState<FeedRole>,
    private val pendingSeekMs: MutableState<Long>,
    private val currentProgressMs: MutableFloatState,
    private val durationMs: MutableFloatState,
    private val hasEnded: MutableState<Boolean>,
    private val hasStartedPlaying: MutableState<Boolean>,
    private val toastMsg: MutableIntState,
    private val buffering: MutableState<ForceUpdate<Boolean>>,
) : ITXVodPlayListener {
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        when (event) {
            TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> {
                hasReceivedFirstFrame.value = true
                when (activeRole.value) {
                    FeedRole.HOT -> applyPendingSeek(player)
                    FeedRole.WARM -> {
                        applyPendingSeek(player)
                        player.pause()
                    }
                    // A COLD page leaves its pending seek untouched.
                    FeedRole.COLD -> Unit
                }
            }
            TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                currentProgressMs.floatValue = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS).toFloat()
                durationMs.floatValue = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS).toFloat()
                // Only a HOT page with a positive position saves, so a 0 report never overwrites a
                // stored position.
                if (activeRole.value == FeedRole.HOT && currentProgressMs.floatValue > 0f) {
                    pool.progressStore.save(page, currentProgressMs.floatValue.toLong())
                }
            }
            TXLiveConstants.PLAY_EVT_PLAY_END -> {
                hasEnded.value = true
                hasStartedPlaying.value = false
                // Stored progress is cleared so that a later start begins at 0.
                pool.progressStore.clear(page)
                currentProgressMs.floatValue = 0f
            }
        }

        // Toast：记录最近的 SDK 事件码
        toastMsg.intValue = event

        // Buffering state
        when (event) {
            // Progress events land in the else branch too, so a new wrapper holding true is
            // written on each of them.
            TXLiveConstants.PLAY_ERR_NET_DISCONNECT,
            TXLiveConstants.PLAY_EVT_PLAY_LOADING,
            TXLiveConstants.PLAY_WARNING_RECONNECT -> buffering.value = ForceUpdate(false)

            else -> buffering.value = ForceUpdate(true)
        }
    }

    override fun onNetStatus(player: TXVodPlayer, status: Bundle) {
        val fps = status.getInt("VIDEO_FPS")
        // The wrapper is switched only while it holds false, which avoids a new instance on every
        // status tick.
        if (fps > 10 && !buffering.value.value) {
            buffering.value = ForceUpdate(true)
        }
    }

    /** 取出并清空待跳转位置，大于 0 时跳转并同步进度。 */
    private fun applyPendingSeek(player: TXVodPlayer) {
        val seekMs = pendingSeekMs.value
        pendingSeekMs.value = 0L
        if (seekMs > 0L) {
            val positionMs = seekMs.toFloat()
            // The player seeks in seconds: a pending 12500 ms seeks to 12.5 s and shows 12500 as
            // progress.
            player.seek(positionMs / 1000f)
            currentProgressMs.floatValue = positionMs
        }
    }
}
