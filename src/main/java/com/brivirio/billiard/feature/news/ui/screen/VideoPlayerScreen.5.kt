package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tencent.rtmp.TXVodPlayer
import com.brivirio.billiard.core.media.FeedRole
import com.brivirio.billiard.core.media.FeedVodPlayerPool
import com.brivirio.billiard.core.media.ForceUpdate
import com.brivirio.billiard.core.ui.component.VideoProgressBar2

private fun MutableState<Boolean>.isPausedByLifecycle(): Boolean = this.value
private fun MutableState<Boolean>.setPausedByLifecycle(value: Boolean) {
    this.value = value
}

private fun MutableFloatState.readProgress(): Float = this.floatValue

private fun MutableFloatState.readBufferedProgress(): Float = this.floatValue

private fun MutableState<Boolean>.readFlag10(): Boolean = this.value

private fun MutableState<Boolean>.writeFlag11(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readFlag13(): Boolean = this.value

private fun MutableState<Boolean>.writeFlag14(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readFlag16(): Boolean = this.value

private fun MutableState<Boolean>.writeFlag17(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readFlag19(): Boolean = this.value

private fun MutableState<Boolean>.writeFlag20(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readFlag22(): Boolean = this.value

private fun MutableState<Boolean>.writeFlag23(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readFlag25(): Boolean = this.value

private fun MutableState<Boolean>.writeFlag26(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.readFlag28(): Boolean = this.value

private fun MutableState<Boolean>.writeFlag29(value: Boolean) {
    this.value = value
}

private fun MutableState<Long>.readSeekPosition(): Long = this.value

private fun MutableState<Long>.writeSeekPosition(value: Long) {
    this.value = value
}

private fun MutableIntState.readIndex34(): Int = this.intValue

private fun MutableState<Offset>.readOffset37(): Offset = this.value

private fun MutableState<Offset>.writeOffset38(value: Offset) {
    this.value = value
}

private fun MutableState<ForceUpdate<Boolean>>.readForceUpdate40(): ForceUpdate<Boolean> = this.value

private fun MutableIntState.readIndex43(): Int = this.intValue

private fun MutableState<FeedRole>.readFeedRole49(): FeedRole = this.value

// Pauses on stop and, on start, resumes only if the pause was made here.
private fun DisposableEffectScope.observeLifecycle(
    owner: LifecycleOwner,
    pauseOnStop: Boolean,
    pausedByLifecycle: MutableState<Boolean>,
): DisposableEffectResult {
    // This is held per effect, not in shared state, so it resets whenever the effect is recreated.
    var pausedByLifecycleHere = false
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                if (pauseOnStop) {
                    // Records whether this observer caused the pause. If the flag was already true
                    // at stop, it stays false, so the next start leaves that earlier pause in
                    // place.
                    pausedByLifecycleHere = !pausedByLifecycle.isPausedByLifecycle()
                    pausedByLifecycle.setPausedByLifecycle(true)
                }
            }

            Lifecycle.Event.ON_START -> {
                // Only a pause set by this observer is undone here, so any other pause survives a
                // stop and start.
                if (pauseOnStop && pausedByLifecycleHere) {
                    pausedByLifecycleHere = false
                    pausedByLifecycle.setPausedByLifecycle(false)
                }
            }

            else -> Unit
        }
    }
    owner.lifecycle.addObserver(observer)
    // Removing the observer on dispose keeps a removed screen from toggling the shared flag on
    // later lifecycle events.
    return onDispose {
        owner.lifecycle.removeObserver(observer)
    }
}

@Composable
private fun AnimatedVisibilityScope.VideoPlayerControls(
    player: TXVodPlayer?,
    pool: FeedVodPlayerPool,
    videoIndex: Int,
    currentProgress: MutableFloatState,
    bufferedProgress: MutableFloatState,
    pausedByLifecycle: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        VideoProgressBar2(
            currentProgress = currentProgress.readProgress(),
            bufferedProgress = bufferedProgress.readBufferedProgress(),
            onSeek = remember(player, pool, videoIndex) {
                { progress: Float -> player.handleSeek(pool, videoIndex, currentProgress, progress) }
            },
            modifier = Modifier.fillMaxWidth(),
            isPaused = pausedByLifecycle.isPausedByLifecycle(),
        )
        Spacer(modifier = Modifier.height(24.dp))
    }
}

// Progress is in milliseconds; the player seeks in seconds.
private fun TXVodPlayer?.handleSeek(
    pool: FeedVodPlayerPool,
    videoIndex: Int,
    currentProgress: MutableFloatState,
    progressMs: Float,
) {
    // For example, 90000 ms seeks to 90.0. With a null player, the seek is skipped, but the
    // progress and the stored position are still updated.
    this?.seek(progressMs / 1000f)
    currentProgress.setSeekProgress(progressMs)
    // Progress of zero or below clears the stored entry instead of saving 0.
    if (progressMs > 0f) {
        // toLong drops the fractional milliseconds, so 1234.9 is stored as 1234.
        pool.progressStore.save(videoIndex, progressMs.toLong())
    } else {
        pool.progressStore.clear(videoIndex)
    }
}
