/*
 * Mirrors player events into Compose state: event 2005 updates progress and duration, every event
 * code goes to toastMsg, and each event puts a new ForceUpdate flag in buffering. Network status
 * reports can also set that flag to true.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.os.Bundle

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayer
import com.brivirio.billiard.core.media.ForceUpdate

private class TxVodPlayListener(
    private val currentProgressMs: MutableFloatState,
    private val durationMs: MutableFloatState,
    private val toastMsg: MutableIntState,
    private val buffering: MutableState<ForceUpdate<Boolean>>,
) : ITXVodPlayListener {
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        // 2005: playback progress update
        if (event == 2005) {
            val progressMs = param.getInt("EVT_PLAY_PROGRESS_MS")
            param.getInt("EVT_PLAYABLE_DURATION_MS")
            val durationMs = param.getInt("EVT_PLAY_DURATION_MS")
            // The Int millisecond values are widened to Float for the state holders.
            currentProgressMs.floatValue = progressMs.toFloat()
            this.durationMs.floatValue = durationMs.toFloat()
        }
        toastMsg.intValue = event
        // -2301: network disconnected, 2007: loading, 2103: reconnecting
        when (event) {
            -2301,
            2007,
            2103,
            -> buffering.value = ForceUpdate(false)

            else -> buffering.value = ForceUpdate(true)
        }
    }

    override fun onNetStatus(player: TXVodPlayer?, status: Bundle?) {
        val fps = status?.getInt("VIDEO_FPS") ?: 0
        // A null bundle reads as 0 fps; for example, fps 25 with the flag false sets it true,
        // while fps 8 leaves it unchanged.
        if (fps > 10 && !buffering.value.value) {
            buffering.value = ForceUpdate(true)
        }
    }
}
