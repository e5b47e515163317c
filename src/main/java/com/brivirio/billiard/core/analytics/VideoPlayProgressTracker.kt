/*
 * Turns repeated player position updates into one-time analytics events for a single piece of
 * content: play, percentage milestones, completion and exit. onPlaying is called again and again
 * with the current position and duration. It stores the latest values, spots a loop from near the
 * end back to the start, and sends each milestone at most once. onEnded forces the 100% milestone
 * and completion, reusing the last known duration when it gets none. onExit reports the last
 * recorded seconds. The flags and set below are never cleared, so each instance covers one
 * viewing.
 */
package com.brivirio.billiard.core.analytics

import com.brivirio.billiard.core.common.AppLogger

/**
 * 视频播放进度追踪器。
 *
 * 1. 进度事件以“实际播放 position”为准，100% 在进入视频末尾 1 秒内或播放结束时上报。
 * 2. 同一个 tracker 只上报一次 complete。
 */
class VideoPlayProgressTracker(
    private val contentId: String,
    private val contentType: String,
    private val categoryId: String,
    private val onPlay: (videoDuration: Int) -> Unit = { videoDurationSeconds ->
        UmengTrack.videoPlay(
            contentId = contentId,
            contentType = contentType,
            videoDurationSec = videoDurationSeconds,
        )
    },
    private val onProgress: (videoDuration: Long, progress: Long, playDuration: Long) -> Unit =
        { videoDurationSeconds, progressPercent, playDurationSeconds ->
            UmengTrack.videoProgress(
                contentId = contentId,
                videoDurationSec = videoDurationSeconds,
                playProgress = progressPercent,
                playDurationSec = playDurationSeconds,
            )
        },
    private val onComplete: (videoDurationSeconds: Long, playDurationSeconds: Long) -> Unit =
        { videoDurationSeconds, playDurationSeconds ->
            UmengTrack.videoComplete(
                contentId = contentId,
                contentType = contentType,
                videoDurationSec = videoDurationSeconds,
                playDurationSec = playDurationSeconds,
            )
        },
    private val reportExit: (videoDuration: Int, playDuration: Int) -> Unit =
        { videoDurationSeconds, playDurationSeconds ->
            UmengTrack.videoExit(
                contentId = contentId,
                contentType = contentType,
                categoryId = categoryId,
                videoDurationSec = videoDurationSeconds,
                playDurationSec = playDurationSeconds,
            )
        },
) {

    // Position from the previous onPlaying call; it is compared with the new position to spot a
    // jump from near the end back to near the start.
    private var lastPositionMs: Long = 0L
    private var lastDurationMs: Long = 0L
    // Once-only guards: each flag is set just before or together with its event and never cleared,
    // so play, complete and exit each fire at most once per instance.
    private var playReported: Boolean = false
    private var completeReported: Boolean = false
    private var exitReported: Boolean = false
    // Latest whole-second values, read by onExit and by onEnded's fallback when no millisecond
    // duration was ever recorded.
    private var lastPlayDurationSec: Int = 0
    private var lastVideoDurationSec: Int = 0
    // Milestones already sent; this set also covers the 100 sent from onEnded, so no milestone
    // repeats.
    private val reportedProgress = mutableSetOf<Long>()

    fun onPlaying(positionMs: Long, durationMs: Long) {
        // A zero or unknown duration gives no percentage, so the whole update is ignored,
        // including the position bookkeeping.
        if (durationMs <= 0L) return

        // Truncated to whole seconds but at least 1, so short clips still report a nonzero length;
        // e.g. 800 ms gives 1 and 90_500 ms gives 90.
        val videoDurationSeconds = (durationMs / 1_000L).toInt().coerceAtLeast(1)
        val playDurationSeconds = (positionMs / 1_000L).toInt().coerceAtLeast(0)
        lastVideoDurationSec = videoDurationSeconds
        lastPlayDurationSec = playDurationSeconds
        lastDurationMs = durationMs

        // Near start means within the first 2 s or the first 5%; for a 100_000 ms video that is up
        // to 5_000 ms.
        val isNearStart = positionMs <= LOOP_WRAP_START_MS ||
            positionMs * 100L <= durationMs * 5L
        val isNearEnd = isNearEnd(positionMs, durationMs)

        // After completion has been sent, wraps are no longer detected, and positions go through
        // the normal path.
        if (!completeReported) {
            val lastPositionBeforeUpdate = lastPositionMs
            // A wrap needs a previous position near the end, a new position near the start and a
            // backward jump of more than 1 s; e.g. with duration 60_000, a jump from 59_500 to 300
            // qualifies and is handled as an end.
            if (
                lastPositionBeforeUpdate > 0L &&
                isNearStart &&
                positionMs + LOOP_WRAP_DROP_MS < lastPositionBeforeUpdate &&
                isNearEnd(lastPositionBeforeUpdate, durationMs)
            ) {
                // Stored before onEnded so the next update compares against the wrapped position
                // and does not trigger again.
                lastPositionMs = positionMs
                onEnded(durationMs = durationMs, reason = "loop_wrap")
                return
            }
        }

        lastPositionMs = positionMs

        // Play fires on the first update with a positive position, never at position 0.
        if (!playReported && positionMs > 0L) {
            playReported = true
            onPlay(videoDurationSeconds)
        }

        // The 0.0001 slack below absorbs floating-point error, so 7_500 of 30_000 ms counts as
        // reaching 25.
        val progressPercent = positionMs.toDouble() / durationMs.toDouble() * 100.0
        // Checked in ascending order within one call, so a seek straight to 80% sends 5, 10, 25,
        // 50 and 75 together.
        MILESTONES.forEach { milestone ->
            val hitsMilestone = if (milestone == 100L) {
                // The 100 milestone is also reached within the last second, so playback that stops
                // just short of the reported duration still completes.
                isNearEnd || progressPercent + 0.0001 >= 100.0
            } else {
                progressPercent + 0.0001 >= milestone
            }

            if (
                !reportedProgress.contains(milestone) &&
                hitsMilestone
            ) {
                reportedProgress += milestone
                // For 100 the full video length is sent as play time instead of the current
                // position.
                onProgress(
                    videoDurationSeconds.toLong(),
                    milestone,
                    if (milestone == 100L) videoDurationSeconds.toLong() else playDurationSeconds.toLong(),
                )
                // Reaching 100 here also sends completion, with play time equal to the full
                // length.
                if (milestone == 100L && !completeReported) {
                    reportComplete(
                        reason = "near_end_progress",
                        videoDurationSeconds = videoDurationSeconds.toLong(),
                        playDurationSeconds = videoDurationSeconds.toLong(),
                    )
                }
            }
        }
    }

    // Also reached from the loop-wrap path with reason loop_wrap. The duration falls back from the
    // argument to the last known milliseconds, then to the last seconds times 1_000, which is at
    // least 1_000.
    fun onEnded(durationMs: Long, reason: String = "play_end") {
        val effectiveDurationMs = when {
            durationMs > 0L -> durationMs
            lastDurationMs > 0L -> lastDurationMs
            else -> lastVideoDurationSec.coerceAtLeast(1) * 1_000L
        }
        val videoDurationSeconds = (effectiveDurationMs / 1_000L).toInt().coerceAtLeast(1)
        lastVideoDurationSec = videoDurationSeconds
        lastDurationMs = effectiveDurationMs
        // Play seconds are set to the full length, so a later onExit reports the video as watched
        // to the end.
        lastPlayDurationSec = videoDurationSeconds
        if (!reportedProgress.contains(100L)) {
            reportedProgress += 100L
            onProgress(
                videoDurationSeconds.toLong(),
                100L,
                videoDurationSeconds.toLong(),
            )
        }
        if (!completeReported) {
            reportComplete(
                reason = reason,
                videoDurationSeconds = videoDurationSeconds.toLong(),
                playDurationSeconds = videoDurationSeconds.toLong(),
            )
        } else {
            // A repeated end only logs and sends nothing.
            AppLogger.d(
                "VideoPlayProgressTracker",
                "video_complete skip already_reported reason=$reason content_id=$contentId"
            )
        }
    }

    // Every completion path goes through here, setting the guard before onComplete runs.
    private fun reportComplete(
        reason: String,
        videoDurationSeconds: Long,
        playDurationSeconds: Long,
    ) {
        completeReported = true
        onComplete(videoDurationSeconds, playDurationSeconds)
    }

    fun onExit() {
        // Exit is skipped if it was already sent, or if play never fired and no positive second
        // was recorded; after onEnded the play seconds are at least 1, so exit can still be sent
        // without a play event.
        if (exitReported || (!playReported && lastPlayDurationSec <= 0)) return
        exitReported = true
        reportExit(
            lastVideoDurationSec.coerceAtLeast(1),
            lastPlayDurationSec.coerceAtLeast(0),
        )
    }

    private fun isNearEnd(positionMs: Long, durationMs: Long): Boolean {
        // True within the last 1_000 ms or past the end; e.g. 59_000 of 60_000 qualifies.
        return positionMs + NEAR_END_TOLERANCE_MS >= durationMs
    }

    companion object {
        /**
         * Percent thresholds; 100 also uses the near-end rule in onPlaying.
         */
        val MILESTONES = listOf(5L, 10L, 25L, 50L, 75L, 100L)
        const val NEAR_END_TOLERANCE_MS = 1_000L
        const val LOOP_WRAP_START_MS = 2_000L
        const val LOOP_WRAP_DROP_MS = 1_000L
    }
}
