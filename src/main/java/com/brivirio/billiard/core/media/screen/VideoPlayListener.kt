/*
 * Turns player callbacks into Compose state. Progress events update the millisecond progress and
 * duration states and the shared last position. Every play event is written to the toast state and
 * also resets the buffering flag. Net status reports can set buffering back to true when the frame
 * rate is high.
 */
package com.brivirio.billiard.core.media.screen

import android.os.Bundle
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayer
import com.brivirio.billiard.core.media.ForceUpdate
import com.brivirio.billiard.core.media.activity.VideoPlaybackState

/**
 * 腾讯云 [ITXVodPlayListener] 的 Compose 适配器。
 */
internal class VideoPlayListener(
    private val startPosition: Long,
    private val txVodPlayer: TXVodPlayer,
    private val currentProgressMsState: MutableFloatState,
    private val durationMsState: MutableFloatState,
    private val toastMsgState: MutableIntState,
    private val bufferingState: MutableState<ForceUpdate<Boolean>>
) : ITXVodPlayListener {

    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        // 事件 2013 时 seek 到保存的位置。
        // 注意：seek(Float) 传的是秒，startPosition 是毫秒。
        if (event == 2013 && startPosition > 0) {
            // Example: a startPosition of 90500 ms becomes seek(90.5).
            txVodPlayer.seek(startPosition.toFloat()/ 1000f)
        }
        // SDK 报的进度是毫秒，直接更新即可。
        else if (event == 2005) {
            // Bundle.getInt returns 0 when the key is absent, so a missing field resets progress
            // to 0.
            val progress = param.getInt("EVT_PLAY_PROGRESS_MS")
            currentProgressMsState.floatValue = progress.toFloat()
            val duration = param.getInt("EVT_PLAY_DURATION_MS")
            durationMsState.floatValue = duration.toFloat()
            // Keeps the latest progress as Long milliseconds in the shared playback state, outside
            // Compose state.
            VideoPlaybackState.lastPosition = progress.toLong()
        }

        // 更新 toast 消息。
        toastMsgState.intValue = event

        // 更新缓冲状态。
        when (event) {
            // 事件 -2301、2007、2103 → false。
            -2301, 2007, 2103 ->
                bufferingState.value = ForceUpdate(false)
            // 其余事件 → true。
            else -> bufferingState.value = ForceUpdate(true)
        }
    }

    override fun onNetStatus(player: TXVodPlayer?, status: Bundle?) {
        // A null status counts as 0 fps and is ignored. Only a rate of 11 or more, while buffering
        // is false, sets it to true.
        if ((status?.getInt("VIDEO_FPS") ?: 0) > 10
            && !bufferingState.value.value) {
            bufferingState.value = ForceUpdate(true)
        }
    }
}
