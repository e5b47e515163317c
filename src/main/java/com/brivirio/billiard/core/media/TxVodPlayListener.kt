/*
 * Maps VOD player events onto caller-owned Compose states. One pair of codes applies a deferred
 * seek, one code updates progress and duration (the position is also kept in
 * VideoPlaybackState.lastPosition), and one records a changed video size. Every event is then
 * stored as the toast code and sets the buffering flag, which only three codes clear.
 */
package com.brivirio.billiard.core.media

import android.os.Bundle
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayer
import com.brivirio.billiard.core.media.activity.VideoPlaybackState

class TxVodPlayListener(
    private val pendingSeekMsDelegate: MutableLongState,
    private val currentProgressMsDelegate: MutableFloatState,
    private val durationMsDelegate: MutableFloatState,
    private val videoWidthStateDelegate: MutableIntState,
    private val videoHeightStateDelegate: MutableIntState,
    private val toastMsgDelegate: MutableIntState,
    private val bufferingDelegate: MutableState<ForceUpdate<Boolean>>
) : ITXVodPlayListener {

    private var pendingSeekMs: Long by pendingSeekMsDelegate
    private var currentProgressMs: Float by currentProgressMsDelegate
    private var durationMs: Float by durationMsDelegate
    private var videoWidth: Int by videoWidthStateDelegate
    private var videoHeight: Int by videoHeightStateDelegate
    private var toastMsg: Int by toastMsgDelegate
    private var buffering: ForceUpdate<Boolean> by bufferingDelegate

    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        when (event) {
            // Apply a seek that was requested before the player was ready
            2003, 2013 -> {
                val pendingSeek = pendingSeekMs
                // A value of 0 means no pending seek. It is cleared before seeking, so the seek is
                // applied once even if both start codes arrive.
                if (pendingSeek > 0L) {
                    pendingSeekMs = 0L
                    seekToPositionMs(player, pendingSeek)
                    // The shown progress matches the seek target until the next progress event
                    // overwrites it.
                    currentProgressMs = pendingSeek.toFloat()
                }
            }

            2005 -> {
                // Bundle.getInt yields 0 for a missing key, so an event without these extras
                // resets progress and duration to 0.
                currentProgressMs = param.getInt("EVT_PLAY_PROGRESS_MS").toFloat()
                durationMs = param.getInt("EVT_PLAY_DURATION_MS").toFloat()
                VideoPlaybackState.lastPosition = currentProgressMs.toLong()
            }

            2009 -> {
                val width = param.getInt("EVT_PARAM1")
                val height = param.getInt("EVT_PARAM2")
                // Zero and unchanged sizes are skipped, so the size states change only for a new
                // resolution.
                if (width > 0 && height > 0 && (width != videoWidth || height != videoHeight)) {
                    videoWidth = width
                    videoHeight = height
                }
            }
        }
        // Every event code is stored here, whether or not it was handled above.
        toastMsg = event
        when (event) {
            -2301, 2007, 2103 -> buffering = ForceUpdate(false)

            else -> buffering = ForceUpdate(true)
        }
    }

    override fun onNetStatus(player: TXVodPlayer?, status: Bundle?) {
        val fps = status?.getInt("VIDEO_FPS") ?: 0
        if (fps > 10) {
            if (!buffering.value) buffering = ForceUpdate(true)
        }
    }
}

/** The player seeks in seconds; positions here are milliseconds. */
private fun seekToPositionMs(player: TXVodPlayer, positionMs: Long) {
    // Example: 90500 ms becomes 90.5 s; the float division keeps the sub-second part.
    player.seek(positionMs / 1000f)
}
