/*
 * Plays a video-on-demand URL with a TXVodPlayer drawn into a TXCloudVideoView, with a top bar, a
 * loading spinner and a bottom VideoProgressBar layered over it. The player and all UI state are
 * remembered per url, so a new url builds a new player and resets position, pause, mute and
 * overlay state. The player's listener writes position, duration, the loading code and playEvent,
 * and these drive recomposition of the overlays. User taps flow back to the player as pause, mute
 * and seek calls. A lifecycle observer pauses on stop, resumes on start and restores the position
 * left in VideoPlaybackState; disposal stops playback.
 */
package com.brivirio.billiard.core.media

import android.os.Bundle
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.brivirio.billiard.core.media.activity.VideoPlaybackState
import com.brivirio.billiard.core.ui.component.VideoProgressBar
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import kotlinx.coroutines.delay

/**
 * Milliseconds the overlays stay up while playing and not dragging before the auto-hide effect
 * hides them.
 */
private const val PROGRESS_BAR_AUTO_HIDE_MS = 3_000L

/**
 * initialPositionMs is applied once the video is prepared, and a playbackSpeed of zero or less
 * falls back to 1. The showControls parameter only seeds internal state, so for the same url later
 * changes to it are ignored. onFullscreenToggle receives the current position in milliseconds.
 */
@Composable
fun TxVodPlayerView(
    title: String,
    url: String,
    modifier: Modifier = Modifier,
    autoPlay: Boolean = true,
    isFullscreen: Boolean = false,
    showFullscreenButton: Boolean = true,
    onFullscreenToggle: (position: Long) -> Unit = {},
    onBack: () -> Unit = {},
    showMoreButton: Boolean = false,
    onMoreClick: () -> Unit = {},
    reportClick: () -> Unit = {},
    showControls: Boolean = true,
    initialPositionMs: Long = 0L,
    playbackSpeed: Float = 1f,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val isPreview = LocalInspectionMode.current
    // In preview mode there is no player, which is why every player call below goes through ?. and
    // no video view is composed; a new url creates a new TXVodPlayer, and the DisposableEffect
    // stops the old one.
    val player = remember(isPreview, url) {
        if (isPreview) {
            null
        } else {
            TXVodPlayer(context)
        }
    }
    // All of these states reset when url changes; isPaused starts true only when autoPlay is
    // false.
    var isPaused by remember(url) { mutableStateOf(!autoPlay) }
    // A negative start position is clamped, so -500 becomes 0f.
    var position by remember(url) { mutableFloatStateOf(initialPositionMs.coerceAtLeast(0L).toFloat()) }
    var duration by remember(url) { mutableFloatStateOf(0f) }
    var isMuted by remember(url) { mutableStateOf(false) }
    var progressVisible by remember(url) { mutableStateOf(true) }
    var isDragging by remember(url) { mutableStateOf(false) }
    // Counter whose only role is to be a key of the auto-hide effect; incrementing it restarts the
    // countdown even when nothing else changed.
    var autoHideSignal by remember(url) { mutableIntStateOf(0) }
    // Shadows the parameter, so taps on the video toggle this local copy rather than the caller's
    // value.
    var showControls by remember(url) { mutableStateOf(showControls) }
    // A false value shows the loading overlay; it starts true, so no spinner appears before the
    // first loading event.
    var playEvent by remember(url) { mutableStateOf(ForceUpdate(true)) }
    // Holds the last loading-related event and is read only when choosing the spinner text; the
    // initial value selects the plain loading text.
    var code by remember(url) { mutableIntStateOf(2007) }

    // Any key change cancels and relaunches this effect. For example, a tap at t=0 bumps
    // autoHideSignal and the overlays hide at t=3 s unless another interaction bumps it again.
    // While paused or dragging nothing is scheduled, and the overlays stay visible because their
    // condition includes isPaused and isDragging.
    LaunchedEffect(isPaused, isDragging, autoHideSignal, url) {
        if (!isPaused && !isDragging) {
            delay(PROGRESS_BAR_AUTO_HIDE_MS)
            progressVisible = false
        }
    }

    // Reruns when speed or player changes: 0f becomes 1f, and 1.5f passes through unchanged.
    LaunchedEffect(player, playbackSpeed) {
        player?.setRate(playbackSpeed.takeIf { it > 0f } ?: 1f)
    }

    // Keyed on player, url and owner, so any change removes the old observer and stops the old
    // player before a new observer is registered.
    DisposableEffect(player, url, lifecycleOwner) {
        // 回到前台时是否继续播放；进入后台时按当前是否在播放更新。
        var shouldResume = autoPlay
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // The fullscreen flag is cleared before it is used, so the restore happens only
                // once. lastPosition is in milliseconds and seek gets whole seconds, so 65 800
                // becomes seek(65). position is set directly so the bar shows the restored point
                // before the next progress event.
                Lifecycle.Event.ON_START -> {
                    if (VideoPlaybackState.fromFullscreen) {
                        VideoPlaybackState.fromFullscreen = false
                        // 从全屏页返回时，恢复全屏播放到的进度
                        val lastPos = VideoPlaybackState.lastPosition
                        if (lastPos > 0) {
                            position = lastPos.toFloat()
                            player?.seek((lastPos / 1000).toInt())
                        }
                        // shouldResume holds autoPlay until the first ON_STOP, and after that
                        // whether the video was playing when it stopped.
                        if (shouldResume) {
                            player?.resume()
                            isPaused = false
                        }
                    } else if (shouldResume) {
                        player?.resume()
                    }
                }
                Lifecycle.Event.ON_STOP -> {
                    // Recorded before pausing so the next ON_START knows whether to resume;
                    // isPaused is left unchanged, so the play button keeps its state across
                    // background and foreground.
                    shouldResume = !isPaused
                    player?.pause()
                }
                Lifecycle.Event.ON_DESTROY -> {
                    player?.stopPlay(true)
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        // Leaving composition or switching url stops playback and detaches the observer, so no
        // callback reaches a discarded player.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            player?.stopPlay(true)
        }
    }

    // Children stack in declaration order: video, top bar, spinner, then the bottom progress bar
    // on top.
    Box(
        modifier = modifier
            .background(Color.Black)
            .fillMaxSize()
            .clipToBounds(),
        contentAlignment = Alignment.Center,
    ) {
        // key(url) recreates the AndroidView for a new url, because its factory runs only once per
        // key and is where all player setup happens.
        key(url) {
            if (!isPreview && player != null) {
                AndroidView(
                    factory = { ctx ->
                        TXCloudVideoView(ctx).apply {
                            player.setPlayerView(this)
                            player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
                            player.startVodPlay(url)
                            player.setLoop(true)
                            if (!autoPlay) {
                                player.pause()
                            }
                            // If the overlays are currently showing, a tap hides them; otherwise
                            // it shows them and restarts the auto-hide timer. The condition is the
                            // same one that drives the top bar and the progress bar.
                            setOnClickListener {
                                if (showControls && (progressVisible || isPaused || isDragging)) {
                                    showControls = false
                                } else {
                                    showControls = true
                                    progressVisible = true
                                    autoHideSignal++
                                }
                            }
                            // Listener events update only Compose state; the overlays react on
                            // recomposition.
                            player.setVodListener(object : ITXVodPlayListener {
                                override fun onPlayEvent(vodPlayer: TXVodPlayer?, event: Int, param: Bundle?) {
                                    when (event) {
                                        // A start position (ms) is applied once the video is prepared; seek takes seconds.
                                        TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> {
                                            // Unlike the other seeks, this passes fractional
                                            // seconds, so 90 500 ms becomes seek(90.5f).
                                            if (initialPositionMs > 0L) player.seek(initialPositionMs / 1000f)
                                        }
                                        TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                                            // A missing bundle or key yields 0; both values are in
                                            // milliseconds.
                                            position = (param?.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) ?: 0).toFloat()
                                            duration = (param?.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS) ?: 0).toFloat()
                                        }
                                        // The first frame or the start of playback hides the
                                        // spinner.
                                        TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME,
                                        TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                                            playEvent = ForceUpdate(true)
                                        }
                                        // The event code is stored for the spinner text, and the
                                        // spinner stays until the next begin or first-frame event.
                                        TXLiveConstants.PLAY_EVT_PLAY_LOADING,
                                        TXLiveConstants.PLAY_WARNING_RECONNECT,
                                        TXLiveConstants.PLAY_ERR_NET_DISCONNECT -> {
                                            code = event
                                            playEvent = ForceUpdate(false)
                                        }
                                    }
                                }

                                // Network status reports are ignored.
                                override fun onNetStatus(vodPlayer: TXVodPlayer?, status: Bundle?) = Unit
                            })
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }

        // ─── 顶部返回栏 ───────────────────────────────────────────
        if (showControls && (progressVisible || isPaused || isDragging)) {
            // The top bar shares the progress bar's visibility condition but appears and
            // disappears without animation.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .align(Alignment.TopCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color(0x99000000),
                                Color(0x00000000),
                            )
                        )
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 66×24 dp tap target for back; the icon is inset further in fullscreen.
                Surface(
                    onClick = onBack,
                    modifier = Modifier.size(66.dp, 24.dp),
                    color = Color.Transparent,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(start = if (isFullscreen) 42.dp else 16.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Icon(
                            painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_back_24),
                            contentDescription = "返回",
                            modifier = Modifier.size(9.dp, 18.dp),
                            tint = Color.White,
                        )
                    }
                }

                // 居中标题（单行，超出截断）
                Text(
                    text = title,
                    modifier = Modifier
                        .weight(1f)
                        .padding(BilliardTheme.dimens.spacingMedium),
                    style = BilliardTheme.typography.subtitle2.asSingleLine(),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                // 右侧：显示更多按钮时为圆形按钮，否则为占位
                if (showMoreButton) {
                    // This round button has no content; a tap calls onMoreClick and then
                    // reportClick.
                    Surface(
                        modifier = Modifier
                            .padding(end = if (isFullscreen) 42.dp else 16.dp)
                            .size(30.dp),
                        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                        color = Color.Black.copy(alpha = 0.55f),
                        contentColor = Color.White,
                        border = BorderStroke(0.5.dp, Color.White.copy(alpha = 0.18f)),
                        onClick = {
                            onMoreClick()
                            reportClick()
                        },
                    ) {
                    }
                } else {
                    // Fills the right-hand slot in place of the more button.
                    Spacer(
                        modifier = Modifier
                            .padding(end = BilliardTheme.dimens.spacingLarge20)
                            .size(30.dp)
                    )
                }
            }
        }

        // 加载状态：首帧加载、卡顿恢复、网络重试等场景统一展示白色转圈和提示文案。
        if (!playEvent.value) {
            // Shown while playEvent is false, centred by the parent Box.
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = Color.White,
                    strokeWidth = 3.dp,
                )
                Spacer(modifier = Modifier.size(BilliardTheme.dimens.spacingMedium))
                // Any code not listed here falls back to the plain loading text.
                val text = when (code) {
                    2007 -> stringResource(R.string.core_media_loading)
                    2103 -> stringResource(R.string.core_media_live_buffering)
                    -2301 -> stringResource(R.string.multiple_reconnection_failures)
                    else -> stringResource(R.string.core_media_loading)
                }
                Text(
                    text = text,
                    style = BilliardTheme.typography.body2.asSingleLine(),
                    color = Color.White,
                )
            }
        }

        // Slides in and out by its own height from the bottom, with a 200 ms fade.
        AnimatedVisibility(
            visible = showControls && (progressVisible || isPaused || isDragging),
            enter = fadeIn(tween(200), initialAlpha = 0f) + slideInVertically(animationSpec = tween(200)) { it },
            exit = fadeOut(tween(200), targetAlpha = 0f) + slideOutVertically(animationSpec = tween(200)) { it },
            modifier = Modifier.align(Alignment.BottomCenter),
        ) {
            // progress and max are milliseconds as floats; max stays 0 until the first progress
            // event.
            VideoProgressBar(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(),
                progress = position,
                max = duration,
                isPlay = !isPaused,
                isVolume = !isMuted,
                isVideoFull = isFullscreen,
                onVideoFullClick = if (showFullscreenButton) {
                    { _ ->
                        onFullscreenToggle(position.toLong())
                    }
                } else {
                    null
                },
                onSeek = { value ->
                    player?.seek((value / 1000.0f).toInt())
                    position = value
                    progressVisible = true
                    autoHideSignal++
                },
                onDraggingChange = { started ->
                    isDragging = started
                    if (started) {
                        progressVisible = true
                        showControls = true
                    } else {
                        autoHideSignal++
                    }
                },
                onPlayClick = {
                    if (isPaused) {
                        player?.resume()
                        isPaused = false
                    } else {
                        player?.pause()
                        isPaused = true
                    }
                    progressVisible = true
                    autoHideSignal++
                },
                onVolumeClick = {
                    if (isMuted) {
                        player?.setMute(false)
                        isMuted = false
                    } else {
                        player?.setMute(true)
                        isMuted = true
                    }
                    progressVisible = true
                    autoHideSignal++
                },
            )
        }
    }
}

/**
 * Renders only the theme wrapper, with no player content.
 */
@Preview(showBackground = true)
@Composable
fun TxVodPlayerViewPreview() {
    BilliardTheme {
    }
}
