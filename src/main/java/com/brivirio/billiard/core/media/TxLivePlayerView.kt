/*
 * Plays a live stream through the Tencent V2TXLivePlayer SDK inside Compose, with a loading
 * overlay, auto-hiding controls and a title bar. TxLivePlayerView creates one player per url and
 * reloadToken and binds it to a TXCloudVideoView built in an AndroidView factory. It starts
 * pulling the stream only after that view's first layout. SDK observer callbacks write Compose
 * state (loading, disconnected, start time) that drives the overlay text and a 15 second
 * auto-refresh, while a lifecycle observer stops playback on stop and restarts it on start once
 * playback has begun. MediaControlButton and MediaControlIconButton only draw overlay buttons and
 * forward taps to callbacks.
 */
package com.brivirio.billiard.core.media

import android.os.Bundle
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.doOnLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.tencent.live2.V2TXLiveCode
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePlayer
import com.tencent.live2.V2TXLivePlayerObserver
import com.tencent.live2.impl.V2TXLivePlayerImpl
import com.tencent.rtmp.ui.TXCloudVideoView
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

/**
 * Log tag passed to every MediaLog call made by the player observer.
 */
private const val TAG = "TxLivePlayerView"


/**
 * Hosts the player view plus its overlays; the caller owns refresh, fullscreen and quality
 * decisions through the callbacks, and bumping reloadToken is what forces a brand new player and
 * video view for the same url.
 */
@Composable
fun TxLivePlayerView(
    title: String,
    url: String,
    modifier: Modifier = Modifier,
    reloadToken: Int = 0,
    isFullscreen: Boolean = false,
    showRefresh: Boolean = true,
    onRefreshClick: () -> Unit = {},
    showFullscreenButton: Boolean = true,
    onFullscreenToggle: (Long) -> Unit = {},
    fillMode: TxLiveFillMode = TxLiveFillMode.Fill,
    onVideoSizeChanged: (width: Int, height: Int) -> Unit = { _, _ -> },
    onBack: (() -> Unit)? = null,
    showMoreButton: Boolean = true,
    onMoreClick: (() -> Unit)? = null,
    reportClick: (() -> Unit)? = null,
    showFullscreenSideActions: Boolean = false,
    showFullscreenQualityAction: Boolean = true,
    fullscreenQualityLabel: String = "",
    onFullscreenMiniPlayerClick: () -> Unit = {},
    onFullscreenQualityClick: () -> Unit = {},
    showControlsOverlay: Boolean = true,
    onSignalAbnormal: () -> Unit = {},
    progressiveBlurWidth: Dp = 0.dp,
    progressiveBlurRadius: Dp = 30.dp,
    onPlaybackError: () -> Unit = {},
) {
    // Falls back from onMoreClick to reportClick to a remembered no-op, so the more button always
    // has a non-null handler even when neither is given.
    val moreAction = onMoreClick ?: reportClick ?: remember { {} }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val density = LocalDensity.current
    val progressiveBlur = remember { ProgressiveRightBlur() }
    // Both blur sizes are converted to pixels on every composition with the current density and
    // handed to progressiveBlur in the AndroidView update block.
    val progressiveBlurWidthPx = with(density) { progressiveBlurWidth.toPx() }
    val progressiveBlurRadiusPx = with(density) { progressiveBlurRadius.toPx() }
    //预览模式下不直接引用SDK
    val inPreview = LocalInspectionMode.current
    // Keyed on url only, so the audio flag survives a reloadToken change but resets to on when the
    // stream url changes.
    var audioEnabled by remember(url) { mutableStateOf(true) }
    // A new player is built whenever url, reloadToken or inPreview changes; the DisposableEffect
    // keyed on player then releases the previous one. In preview the value is null so the SDK is
    // never instantiated.
    val player: V2TXLivePlayer? = remember(url, reloadToken, inPreview) {
        if (inPreview) {
            null
        } else {
            V2TXLivePlayerImpl(context)
        }
    }
    // Set only once the video view has been laid out and playback started; the ON_START handler
    // checks it so a lifecycle restart cannot begin playback before the view exists.
    val playerStarted = remember(url, reloadToken) { AtomicBoolean(false) }
    // Starts true for each url/reloadToken pair, so the spinner shows until the SDK reports
    // onVideoPlaying.
    var showLoading by remember(url, reloadToken) { mutableStateOf(ForceUpdate(true)) }
    var disconnected by remember(url, reloadToken) { mutableStateOf(false) }
    // Zero means not yet stamped; the check below replaces it with the current time on the first
    // composition, and onVideoLoading re-stamps it whenever buffering begins again.
    var playStartMillis by remember(url, reloadToken) { mutableStateOf(0L) }
    var isControlVisible by remember(url) { mutableStateOf(true) }
    // Incremented only when a tap re-shows the controls, so the hide timer below restarts on each
    // re-show.
    var tapCount by remember(url) { mutableIntStateOf(0) }
    if (playStartMillis == 0L) {
        playStartMillis = System.currentTimeMillis()
    }
    // 控制栏显示 3 秒后自动隐藏
    LaunchedEffect(isControlVisible, tapCount, url) {
        if (isControlVisible) {
            delay(3000)
            isControlVisible = false
        }
    }
    // Keyed on player, so replacing the player disposes this block for the old one first: the
    // observer is removed, the render view detached and the old stream stopped before the new one
    // is set up.
    DisposableEffect(player, url, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Only resumes a stream that was already started by the layout callback, using the
                // url captured by this effect.
                Lifecycle.Event.ON_START -> {
                    if (playerStarted.get()) {
                        player?.startLivePlay(url)
                    }
                }

                Lifecycle.Event.ON_STOP -> {
                    player?.stopPlay()
                }

                // Stops the stream here as well, in case the owner is destroyed before this
                // composable is disposed.
                Lifecycle.Event.ON_DESTROY -> {
                    player?.stopPlay()
                }

                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            player?.setRenderView(null)
            player?.stopPlay()
        }
    }
    Box(
        modifier = modifier
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // Forces the AndroidView to be rebuilt when url or reloadToken changes; without it the
        // factory would not run again and the new player would never get a render view or
        // observer.
        key(url, reloadToken) {
            if (!inPreview && player != null) {
                // The factory runs once per key, so showControlsOverlay, fillMode and the
                // callbacks captured here are read only at creation; later changes to them take
                // effect only after url or reloadToken changes.
                AndroidView(
                    factory = { viewContext ->
                        var lastVideoWidth = 0
                        var lastVideoHeight = 0
                        val videoView = TXCloudVideoView(viewContext)
                        videoView.setBackgroundColor(android.graphics.Color.BLACK)
                        player.setRenderView(videoView)
                        if (showControlsOverlay) {
                            // A tap while visible hides the controls; a tap while hidden shows
                            // them and bumps tapCount to restart the auto-hide timer.
                            videoView.setOnClickListener {
                                if (isControlVisible) {
                                    isControlVisible = false
                                } else {
                                    isControlVisible = true
                                    tapCount++
                                }
                            }
                        } else {
                            // With the overlay disabled the view neither listens for nor handles
                            // taps.
                            videoView.setOnClickListener(null)
                            videoView.isClickable = false
                        }
                        player.setRenderFillMode(
                            when (fillMode) {
                                // The mapping is not name for name: Fit maps to the SDK's Fit,
                                // Fill to ScaleFill, and Auto to the SDK's Fill.
                                TxLiveFillMode.Fit -> V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit
                                TxLiveFillMode.Fill -> V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeScaleFill
                                TxLiveFillMode.Auto -> V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill
                            }
                        )
                        player.setCacheParams(1f, 5f)
                        player.setObserver(object : V2TXLivePlayerObserver() {
                            // A successful connection clears the disconnected flag so the loading
                            // text switches back to the buffering message.
                            override fun onConnected(player: V2TXLivePlayer?, extraInfo: Bundle?) {
                                disconnected = false
                                MediaLog.d(TAG, "onConnected: $extraInfo")
                            }

                            override fun onWarning(player: V2TXLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
                                // Only the network-busy warning marks the stream as disconnected;
                                // other warnings are just logged.
                                if (code == V2TXLiveCode.V2TXLIVE_WARNING_NETWORK_BUSY) {
                                    disconnected = true
                                }
                                MediaLog.d(TAG, "onWarning: code=$code, $msg, $extraInfo")
                            }

                            // Every SDK error marks the stream disconnected and reports to the
                            // onPlaybackError captured when this view was created.
                            override fun onError(player: V2TXLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
                                MediaLog.d(TAG, "onError: code=$code, msg=$msg")
                                disconnected = true
                                onPlaybackError()
                            }

                            // The last size lives in the factory closure and starts at 0x0, so the
                            // first real resolution is always forwarded. Example: 1920x1080
                            // reported twice gives one callback, and a later 1280x720 gives
                            // another.
                            override fun onVideoResolutionChanged(player: V2TXLivePlayer?, width: Int, height: Int) {
                                if (width != lastVideoWidth || height != lastVideoHeight) {
                                    lastVideoWidth = width
                                    lastVideoHeight = height
                                    onVideoSizeChanged(width, height)
                                }
                            }

                            // Re-stamping the start time restarts the 15 second auto-refresh
                            // effect, which is keyed on playStartMillis, and also restarts the 5
                            // second delay before loading text appears.
                            override fun onVideoLoading(player: V2TXLivePlayer?, extraInfo: Bundle?) {
                                showLoading = ForceUpdate(true)
                                playStartMillis = System.currentTimeMillis()
                            }

                            override fun onVideoPlaying(player: V2TXLivePlayer?, firstPlay: Boolean, extraInfo: Bundle?) {
                                // A new value is assigned only while the overlay is showing, so
                                // repeated playing callbacks do not keep writing state.
                                if (showLoading.value) {
                                    showLoading = ForceUpdate(false)
                                }
                                disconnected = false
                            }
                        })
                        // 布局完成后再开始拉流
                        videoView.doOnLayout {
                            // The flag is set before starting so a later ON_START can restart the
                            // stream; doOnLayout runs at once if the view is already laid out.
                            playerStarted.set(true)
                            player.startLivePlay(url)
                            // Blur is reapplied after the first layout and after every later
                            // layout change, since both depend on the view's current size.
                            progressiveBlur.reapply(videoView)
                        }
                        videoView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                            progressiveBlur.reapply(videoView)
                        }
                        videoView
                    },
                    update = { videoView ->
                        progressiveBlur.update(videoView, progressiveBlurWidthPx, progressiveBlurRadiusPx)
                    },
                    modifier = Modifier
                        .fillMaxSize()
                )
            }
        }
        // This whole block, including the auto-refresh effect inside it, leaves the composition
        // once playback starts, which cancels any pending refresh.
        if (showLoading.value) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = Color.White,
                    strokeWidth = 3.dp
                )
                // The message text is chosen from the disconnected flag, which the observer's
                // connection, warning and error callbacks keep updated.
                Spacer(Modifier.size(BilliardTheme.dimens.spacingMedium))
                // 显示加载文案
                val loadingText = stringResource(
                    if (disconnected) R.string.core_media_live_disconnected
                    else R.string.core_media_live_buffering
                )
                // Example: loading began at t=0. At t=4 s the text is empty, and at t=6 s the
                // buffering or disconnected message appears. This check runs only when this block
                // recomposes.
                val isSlowLoading = (System.currentTimeMillis() - playStartMillis) > 5_000
                // 加载超过 15 秒时触发刷新
                LaunchedEffect(playStartMillis) {
                    // Waits out the rest of 15 seconds from playStartMillis. Example: 4000 ms
                    // already elapsed gives an 11000 ms wait, then onRefreshClick; if more than 15
                    // s have passed the delay is non-positive and refresh fires immediately.
                    delay(15 * 1000 - (System.currentTimeMillis() - playStartMillis))
                    onRefreshClick()
                }
                Text(
                    text = if (isSlowLoading) loadingText else "",
                    color = Color.White,
                    style = BilliardTheme.typography.body2.asSingleLine(),
                )
            }
        }
        // The overlay needs both the caller's permission and the tap-driven flag, and fades in and
        // out over 500 ms.
        AnimatedVisibility(
            visible = showControlsOverlay && isControlVisible,
            enter = fadeIn(animationSpec = tween(500)),
            exit = fadeOut(animationSpec = tween(500))
        ) {
            Box(Modifier.fillMaxSize()) {
                // 控制区域
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(
                            horizontal = if (isFullscreen) 42.dp else 16.dp,
                            vertical = BilliardTheme.dimens.spacingMedium,
                        ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The button glyph reflects player.isPlaying() returning 1; that call is not
                    // Compose state, so the glyph is re-read only when something else recomposes
                    // this row.
                    if (showRefresh) {
                        MediaControlButton(
                            player != null && player.isPlaying() == 1,
                            stringResource(R.string.core_media_refresh),
                            onClick = onRefreshClick
                        )
                    } else {
                        // Without a refresh button, the windowed layout shows a 192x16 logo while
                        // fullscreen uses a 40 dp spacer to keep the row's spacing.
                        if (!isFullscreen) {
                            Icon(
                                painter = painterResource(R.drawable.ic_taiqiu),
                                contentDescription = null,
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .size(192.dp, 16.dp),
                                tint = Color.Unspecified
                            )
                        } else {
                            Spacer(modifier = Modifier.width(40.dp))
                        }
                    }
                    // The weighted spacer pushes the optional fullscreen actions and the
                    // fullscreen control to the right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    // Mini-player and quality actions exist only in fullscreen and only when the
                    // caller enables them.
                    if (isFullscreen && showFullscreenSideActions) {
                        Text(
                            stringResource(R.string.core_media_mini_player),
                            color = Color.White,
                            style = BilliardTheme.typography.body2.asSingleLine(),
                            modifier = Modifier
                                .clickable(onClick = onFullscreenMiniPlayerClick)
                                .padding(horizontal = BilliardTheme.dimens.spacingMedium)
                        )
                        if (showFullscreenQualityAction) {
                            // A blank quality label falls back to the localized HD string.
                            Text(
                                fullscreenQualityLabel.ifBlank { stringResource(R.string.core_media_quality_hd) },
                                color = BilliardPalette.color12B978,
                                style = BilliardTheme.typography.body2.copy(fontWeight = FontWeight.Normal).asSingleLine(),
                                modifier = Modifier
                                    .clickable(onClick = onFullscreenQualityClick)
                                    .padding(horizontal = BilliardTheme.dimens.spacingMedium)
                            )
                        }
                    }
                    // isMuted receives audioEnabled, so the icon's true drawable is shown while
                    // audio is on.
                    if (showFullscreenButton) {
                        MediaControlIconButton(
                            glyph = isFullscreen,
                            isMuted = audioEnabled,
                            contentDescription = stringResource(
                                if (isFullscreen) R.string.core_media_exit_fullscreen
                                else R.string.core_media_fullscreen
                            ),
                            onClick = onFullscreenToggle,
                            onVolumeClick = {
                                if (audioEnabled) {
                                    // Audio is paused or resumed on the current player, and the
                                    // local flag flips even when no player exists, as in preview.
                                    player?.pauseAudio()
                                    audioEnabled = false
                                } else {
                                    player?.resumeAudio()
                                    audioEnabled = true
                                }
                            },
                        )
                    } else {
                        // Keeps the right side balanced when the fullscreen control is hidden.
                        Spacer(modifier = Modifier.width(40.dp))
                    }
                }
                // 标题栏
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .align(Alignment.TopCenter)
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(Color(0x99000000), Color(0))
                            )
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The back button is drawn only when a handler is supplied, with a 66x24 dp
                    // tap area wider than the icon itself.
                    if (onBack != null) {
                        Box(
                            modifier = Modifier
                                .size(66.dp, 24.dp)
                                .clickable(onClick = onBack),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            Icon(
                                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_back_24),
                                contentDescription = "返回",
                                modifier = Modifier
                                    .padding(start = if (isFullscreen) 42.dp else 16.dp)
                                    .size(9.dp, 18.dp),
                                tint = Color.White
                            )
                        }
                    }
                    // Title and more button appear only when not fullscreen, so inside this branch
                    // isFullscreen is false and the end padding below always resolves to 16 dp.
                    if (!isFullscreen) {
                        Text(
                            title,
                            color = Color.White,
                            style = BilliardTheme.typography.subtitle2.copy(fontWeight = FontWeight.Bold).asSingleLine(),
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        if (showMoreButton) {
                            Box(
                                modifier = Modifier
                                    .padding(end = if (isFullscreen) 42.dp else 16.dp)
                                    .clickable(onClick = moreAction),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                Icon(
                                    painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_live_other),
                                    contentDescription = "更多",
                                    modifier = Modifier.size(24.dp),
                                    tint = Color.White
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}


/**
 * @param glyph 为 true 时使用 ic_play_arrow_white_true 图标，否则使用 ic_play_arrow_white_false
 */
@Composable
fun MediaControlButton(
    glyph: Boolean,
    contentDescription: String,
    onClick: () -> Unit,
    size: Dp = 40.dp,
) {
    // A circular translucent black backdrop; the inner image and the Surface both carry the same
    // onClick, so taps on the image and on the ring around it both trigger it.
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
    Surface(
        modifier = Modifier
            .size(size)
            .clickable(onClick = onClick),
        shape = shape,
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(
                    if (glyph) com.brivirio.billiard.core.ui.R.drawable.ic_play_arrow_white_true
                    else com.brivirio.billiard.core.ui.R.drawable.ic_play_arrow_white_false
                ),
                contentDescription = contentDescription,
                modifier = Modifier
                    .size(28.dp)
                    .clickable { onClick() }
            )
        }
    }
}

/**
 * Draws the volume icon then the fullscreen icon in one 24 dp tall row; isMuted picks the volume
 * drawable, glyph picks the fullscreen drawable and the gap, and both icons share one
 * contentDescription.
 */
@Composable
fun MediaControlIconButton(
    glyph: Boolean,
    isMuted: Boolean,
    contentDescription: String,
    onClick: (volume: Long) -> Unit,
    onVolumeClick: () -> Unit,
) {

    Surface(
        modifier = Modifier.height(24.dp),
        color = Color.Transparent,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(painter = painterResource(
                if (isMuted) com.brivirio.billiard.core.ui.R.drawable.ic_volume_cross_true
                else com.brivirio.billiard.core.ui.R.drawable.ic_volume_cross_false
            ), contentDescription = contentDescription,
                modifier = Modifier
                    .size(24.dp)
                    .clickable {
                        onVolumeClick()
                    },
                tint = Color.Unspecified
            )
            // The gap is 24 dp when glyph is true and 12 dp otherwise.
            Spacer(modifier = Modifier.width(if (glyph) 24.dp else 12.dp))
            Icon(painter = painterResource(
                if (glyph) com.brivirio.billiard.core.ui.R.drawable.ic_fullscreen_true
                else com.brivirio.billiard.core.ui.R.drawable.ic_fullscreen_false
            ), contentDescription = contentDescription,
                modifier = Modifier
                    .size(24.dp)
                    .clickable {
                        // The Long argument is always 0 here.
                        onClick(0)
                    },
                tint = Color.Unspecified
            )
        }
    }
}

/**
 * Runs with LocalInspectionMode set, so no player or video view is created, the example url is
 * never contacted, and the preview shows the spinner and overlay over a black box.
 */
@PreviewBox
@Composable
fun TxLivePlayerViewPreview() {
    TxLivePlayerView(
        title = "测试标题",
        url = "https://example.com/stream",
        modifier = Modifier.fillMaxSize(),
        reloadToken = 0,
        isFullscreen = true,
        showRefresh = false,
        onRefreshClick = {},
        showFullscreenButton = true,
        onFullscreenToggle = {},
    )
}
