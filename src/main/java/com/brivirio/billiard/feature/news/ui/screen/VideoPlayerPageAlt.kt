/*
 * Renders one feed page that plays through a pooled VOD player. VideoPlayerPage keeps its playback
 * state in Compose state holders and hands the same holders to a VideoPlayerPageListener attached
 * to the pool's slot for this page. Player callbacks write into those holders, and
 * VideoPlayerSurface recomposes from them. Taps go through rememberVideoPlayerTapControls, whose
 * heartTrigger counter drives DoubleTapHeartOverlay. A seek is stored in pendingSeekMs before
 * updatePendingSeek runs, and the listener applies it at the first I-frame for HOT and WARM roles.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.media.FeedVodPlayerPool
import com.brivirio.billiard.core.media.ForceUpdate
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * 视频播放器 — 播放器设置见 [rememberVideoPlayerWithController]。
 * 单击播放/暂停、双击红心见 [rememberVideoPlayerTapControls]，画面由 [VideoPlayerSurface] 渲染。
 */
@Composable
fun VideoPlayerPage(
    videoUrl: String,
    showControls: Boolean,
    pool: FeedVodPlayerPool,
    page: Int,
    coverUrl: String = "",
    isPageCurrent: Boolean = false,
    onToggleControls: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // These are state holders rather than plain vars because the listener below writes them from
    // player callbacks, and each write recomposes the surface.
    val hasReceivedFirstFrame = remember { mutableStateOf(false) }
    // remember has no key, so this starts at pool.role from the first composition; later changes
    // to pool.role do not reach it through this line.
    val activeRole = remember { mutableStateOf(pool.role) }
    val pendingSeekMs = remember { mutableStateOf(0L) }
    val currentProgressMs = remember { mutableFloatStateOf(0f) }
    val durationMs = remember { mutableFloatStateOf(0f) }
    val hasEnded = remember { mutableStateOf(false) }
    val hasStartedPlaying = remember { mutableStateOf(false) }
    val toastMsg = remember { mutableIntStateOf(0) }
    // The listener sets the wrapper's value to false after loading, disconnect and reconnect
    // codes, and to true after any other code. Each write is a new instance.
    val buffering = remember { mutableStateOf(ForceUpdate(true)) }

    val wrapper = rememberVideoPlayerWithController(
        context = context,
        videoUrl = videoUrl,
        page = page,
        pool = pool,
        isPageCurrent = isPageCurrent,
        onToggleControls = onToggleControls
    )

    // The effect is keyed on Unit, so the listener is built once with the page and pool of the
    // first composition and is detached only when the page leaves composition. When the pool has
    // no slot for this page, nothing is attached and dispose does nothing.
    DisposableEffect(Unit) {
        val listener = VideoPlayerPageListener(
            pool = pool,
            page = page,
            hasReceivedFirstFrame = hasReceivedFirstFrame,
            activeRole = activeRole,
            pendingSeekMs = pendingSeekMs,
            currentProgressMs = currentProgressMs,
            durationMs = durationMs,
            hasEnded = hasEnded,
            hasStartedPlaying = hasStartedPlaying,
            toastMsg = toastMsg,
            buffering = buffering
        )
        val disposable = pool.slot(page)?.attachPageListener(listener)
        onDispose { disposable?.dispose() }
    }

    val tapControls = rememberVideoPlayerTapControls(
        player = wrapper?.player,
        onToggleControls = onToggleControls,
        onPlay = { playAtRole(wrapper, pool, page, it) }
    )

    Box(modifier = modifier.fillMaxSize()) {
        // buffering is passed as true while playback has not started or while the wrapper holds
        // true. A seek stores its target in pendingSeekMs and zeroes the shown progress before
        // updatePendingSeek runs. Retry stops the current player and starts videoUrl again; it
        // does nothing when there is no player.
        VideoPlayerSurface(
            context = context,
            wrapper = wrapper,
            showControls = showControls,
            coverUrl = coverUrl,
            hasReceivedFirstFrame = hasReceivedFirstFrame.value,
            hasEnded = hasEnded.value,
            buffering = !hasStartedPlaying.value || buffering.value.value,
            pendingSeekMs = pendingSeekMs.value,
            currentProgressMs = currentProgressMs.floatValue,
            durationMs = durationMs.floatValue,
            onSeekTo = { pos ->
                pendingSeekMs.value = pos
                currentProgressMs.floatValue = 0f
                updatePendingSeek(wrapper, pos)
            },
            onTap = tapControls.onTap,
            onDoubleTap = tapControls.onDoubleTap,
            onPlayFromStart = { playFromStart(wrapper, pendingSeekMs) },
            onRetry = {
                val p = wrapper?.player ?: return@VideoPlayerSurface
                p.stopPlay(true)
                p.startVodPlay(videoUrl)
            }
        )

        LogoOverlay(
            modifier = Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .padding(start = 16.dp, top = 44.dp)
        )

        DoubleTapHeartOverlay(
            trigger = tapControls.heartTrigger
        )
    }
}

/**
 * 双击红心：先淡入（120ms）并以 [spring] 弹性放大到 1.2×，再在 250ms 内淡出并放大到 1.35×。
 * [trigger] 每变化一次播放一遍。
 */
@Composable
private fun DoubleTapHeartOverlay(
    trigger: Int,
    modifier: Modifier = Modifier
) {
    val alpha = remember { Animatable(0f) }
    val scale = remember { Animatable(0f) }

    // The effect re-runs on each new trigger value. 0 is skipped so the heart does not play on
    // first composition.
    LaunchedEffect(trigger) {
        if (trigger == 0) return@LaunchedEffect
        // Both values snap back to 0 so that a repeated trigger replays from an invisible,
        // zero-size heart.
        alpha.snapTo(0f)
        scale.snapTo(0f)
        // 淡入与弹性放大同时进行
        coroutineScope {
            launch { alpha.animateTo(1f, tween(120)) }
            launch { scale.animateTo(1.2f, spring(dampingRatio = 0.5f, stiffness = 200f)) }
        }
        // 淡出与继续放大同时进行
        coroutineScope {
            launch { alpha.animateTo(0f, tween(250)) }
            launch { scale.animateTo(1.35f, tween(250)) }
        }
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            tint = Color.Red,
            modifier = Modifier
                .size(96.dp)
                .graphicsLayer {
                    // Alpha and scale are read inside the layer block, so animation frames redraw
                    // the icon without recomposing it.
                    this.alpha = alpha.value
                    scaleX = scale.value
                    scaleY = scale.value
                }
        )
    }
}
