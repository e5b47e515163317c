/*
 * Plays one video URL full screen through a TXVodPlayer drawn into a TXCloudVideoView, with
 * tap-toggled controls, a slide-in speed picker and a hand-off to a floating mini player.
 * VideoFullscreenScreen forwards to TxVideoFullscreenContent, which keeps the player and all
 * overlay state in remembered Compose state. The player's event callback writes progress and
 * duration, and the controls, the lifecycle observer and the speed popup read and change that
 * state. Exit paths call captureFullscreenExitPosition, and rate changes are copied into
 * VideoPlaybackState, so the position and rate are left there for whoever reads them next.
 * Orientation is worked out once per URL on the IO dispatcher and applied only when the host is a
 * VideoFullscreenActivity.
 */
package com.brivirio.billiard.core.media.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.media.FloatingLiveSession
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.core.media.FloatingMediaKind
import com.brivirio.billiard.core.media.ForceUpdate
import com.brivirio.billiard.core.media.LiveAudioBackground
import com.brivirio.billiard.core.media.OverlayPermission
import com.brivirio.billiard.core.media.R
import com.brivirio.billiard.core.media.activity.VideoFullscreenActivity
import com.brivirio.billiard.core.media.activity.VideoPlaybackState
import com.brivirio.billiard.core.ui.R as UiR
import com.brivirio.billiard.core.ui.component.VideoProgressBar
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.abs

/** 自动隐藏控制栏延迟（ms） */
private const val CONTROLS_AUTO_HIDE_MS = 3000L

/** 速度面板渐变背景最深处的不透明度 */
private const val SpeedPanelScrimAlpha = 0.8f

/**
 * Grid order of the speed choices: seven values at four per row give a row of four and a row of
 * three. A rate counts as selected only within 0.001 of one of these, so an initial rate such as
 * 1.1f highlights no option.
 */
private val FullscreenPlaybackSpeedOptions = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f, 3f)

/**
 * Side of each square option; with the gap and per-row count it fixes the header width at 80 * 4 +
 * 6 * 3 = 338dp.
 */
private val SpeedOptionSize = 80.dp

/**
 * Used as both the horizontal and the vertical spacing of the option grid.
 */
private val SpeedOptionGap = 6.dp

/** 每行 4 个选项 */
private const val SpeedOptionsPerRow = 4

/**
 * 速度面板内容（标题 + 网格）距右边界的内缩；面板背景仍贴右边界。
 */
private val SpeedGridEndInset = 42.dp

/** 速度选项背景：#292D32，80% 不透明度 */
private val SpeedOptionBackground = Color(0xFF292D32).copy(alpha = 0.8f)

/**
 * 全屏视频 Composable：使用 TXCloudVideoView 普通播放视图。
 *
 * 方向在进入时按视频解析结果锁定一次。
 *
 * @param videoUrl 直播/回放流地址
 * @param startPosition 起播位置 ms
 */
@Composable
fun VideoFullscreenScreen(
    videoUrl: String,
    startPosition: Long,
    videoWidth: Int = 0,
    videoHeight: Int = 0,
    matchId: String = "",
    title: String = "",
    initialPlaybackRate: Float = 1f,
) {
    // Pure pass-through; a blank matchId given here later hides both the speed and the mini-player
    // actions.
    TxVideoFullscreenContent(
        videoUrl = videoUrl,
        startPosition = startPosition,
        videoWidth = videoWidth,
        videoHeight = videoHeight,
        matchId = matchId,
        title = title,
        initialPlaybackRate = initialPlaybackRate,
    )
}

/**
 * Owns one player per videoUrl and every piece of state the overlay reads; the player is created,
 * bound to a view, observed for lifecycle events and released all within this composable.
 */
@Composable
private fun TxVideoFullscreenContent(
    videoUrl: String,
    startPosition: Long,
    videoWidth: Int,
    videoHeight: Int,
    matchId: String,
    title: String,
    initialPlaybackRate: Float,
) {
    // Used both as a Context for the player and as the Activity to finish or orient, through safe
    // casts.
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // Read only to size the speed panel from the screen's dimensions.
    val configuration = LocalConfiguration.current

    var orientationApplied = remember { mutableStateOf(false) }
    // Keyed on videoUrl, so a new URL starts unmuted along with its new player.
    var soundOn by remember(videoUrl) { mutableStateOf(true) }
    // Both the speed label and the mini-player label become null unless matchId has a
    // non-whitespace character.
    val supportsMiniPlayer = matchId.isNotBlank()

    // Keyed on videoUrl: a new URL builds a new player, and the DisposableEffect keyed on player
    // then disposes the old one, which stops it.
    val player =
        remember(videoUrl) {
            TXVodPlayer(context).apply { setAutoPlay(true) }
        }

    // Tracks only this screen's own pause and resume calls; it is never read back from the player.
    val isPaused = remember { mutableStateOf(false) }
    // Both values are milliseconds held as floats, written by progress events and, for progress,
    // by seeks.
    val progressMs = remember { mutableFloatStateOf(0f) }
    val durationMs = remember { mutableFloatStateOf(0f) }
    // Non-positive starting rates fall back to normal speed: 0f or -0.5f become 1f, while 1.5f is
    // kept.
    val playbackRate = remember(videoUrl) { mutableFloatStateOf(initialPlaybackRate.takeIf { it > 0f } ?: 1f) }

    val isControlVisible = remember { mutableStateOf(true) }
    val isUserDraggingProgress = remember { mutableStateOf(false) }
    // Only changes of this counter matter: each increment restarts the auto-hide timer below.
    val interactionCount = remember { mutableIntStateOf(0) }

    val forceUpdate = remember { mutableStateOf(ForceUpdate(true)) }
    // Overwritten with the latest event code on every onPlayEvent call, together with a fresh
    // ForceUpdate instance.
    val playEvent = remember { mutableIntStateOf(2007) }
    // Half of the longer screen side, so the panel is the same width in either orientation; an
    // 844x390dp screen gives 422dp.
    val panelTargetWidth = maxOf(configuration.screenWidthDp, configuration.screenHeightDp).dp / 2
    val showSpeedMenu = remember { mutableStateOf(false) }
    // Animates between 0 and the target over 300ms; the popup stays composed while the value is
    // above zero, so it stays visible while closing.
    val panelWidth by animateDpAsState(
        targetValue = if (showSpeedMenu.value) panelTargetWidth else 0.dp,
        animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing),
        label = "speedPanelWidth",
    )
    // Holds the mini-player request while the overlay-permission screen is open; the launcher
    // callback uses it once.
    val pendingSession = remember { mutableStateOf<FloatingLiveSession?>(null) }
    val launcher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult(),
        ) {
            // The result code is ignored: a null session means no request is pending, otherwise
            // the permission is checked again directly.
            val session = pendingSession.value ?: return@rememberLauncherForActivityResult
            // Cleared before use, so a second callback finds nothing and cannot start a second
            // mini player.
            pendingSession.value = null
            if (OverlayPermission.canDrawOverlays(context)) {
                startFullscreenReplayMiniPlayer(context, session)
            } else {
                AppToast
                    .makeText(
                        context,
                        context.getString(R.string.core_media_overlay_permission_required),
                        Toast.LENGTH_SHORT,
                    )
                    .show()
            }
        }

    // Any key change cancels the running delay and starts again, so every interactionCount bump
    // gives the controls a fresh full three seconds.
    LaunchedEffect(
        isControlVisible.value,
        isPaused.value,
        isUserDraggingProgress.value,
        interactionCount.intValue,
        showSpeedMenu.value,
    ) {
        // While the speed menu is open the controls are hidden by the layout anyway, so no timer
        // runs.
        if (showSpeedMenu.value) return@LaunchedEffect
        // Hides only visible controls during playback with no drag in progress; when paused the
        // controls stay up until tapped away.
        if (isControlVisible.value && !isPaused.value && !isUserDraggingProgress.value) {
            delay(CONTROLS_AUTO_HIDE_MS)
            isControlVisible.value = false
        }
    }

    // Also runs on first composition with the initial rate, and mirrors the rate into
    // VideoPlaybackState even if the screen ends without finishFullscreen.
    LaunchedEffect(playbackRate.floatValue) {
        player.setRate(playbackRate.floatValue)
        VideoPlaybackState.playbackRate = playbackRate.floatValue
    }

    LaunchedEffect(videoUrl) {
        // detectOrientation runs on the IO dispatcher; the request is applied back on the effect's
        // own context after it returns.
        val orientation = withContext(Dispatchers.IO) {
            detectOrientation(context, videoUrl)
        }
        (context as? VideoFullscreenActivity)?.requestedOrientation = orientation
        orientationApplied.value = true
    }

    // Keyed on player and owner, so a new player or lifecycle owner disposes this observer and
    // stops the old player before a new observer is added.
    DisposableEffect(player, owner) {
        // Records at ON_PAUSE whether playback was running, so ON_RESUME restarts only a video
        // that the user had not paused; starts true.
        var shouldResume = true
        val observer =
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        // Must be read before isPaused is forced to true two lines below, or every
                        // pause would look user-made.
                        shouldResume = !isPaused.value
                        captureFullscreenExitPosition(player, progressMs.floatValue)
                        player.pause()
                        isPaused.value = true
                    }

                    // Pauses again and saves the position but leaves shouldResume alone, so the
                    // decision taken at ON_PAUSE survives until ON_RESUME.
                    Lifecycle.Event.ON_STOP -> {
                        captureFullscreenExitPosition(player, progressMs.floatValue)
                        player.pause()
                        isPaused.value = true
                    }

                    Lifecycle.Event.ON_RESUME -> {
                        if (shouldResume) {
                            player.resume()
                            isPaused.value = false
                        }
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        captureFullscreenExitPosition(player, progressMs.floatValue)
                        player.stopPlay(true)
                    }

                    else -> Unit
                }
            }
        owner.lifecycle.addObserver(observer)

        // Runs when the composable leaves or its keys change; removing the observer keeps later
        // lifecycle events from driving a released player.
        onDispose {
            player.stopPlay(true)
            owner.lifecycle.removeObserver(observer)
            captureFullscreenExitPosition(player, progressMs.floatValue)
        }
    }

    // Shared by the back button and the fullscreen toggle: the position and current rate are
    // stored before finish() is called on the Activity.
    fun finishFullscreen() {
        captureFullscreenExitPosition(player, progressMs.floatValue)
        VideoPlaybackState.playbackRate = playbackRate.floatValue
        (context as? Activity)?.finish()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // The factory runs once per view. The player, URL and rate it captures are those current
        // at that moment. The view is keyed on videoUrl, so a new URL builds a new view.
        key(videoUrl) {
        AndroidView(
            factory = {
                TXCloudVideoView(context).also { videoView ->
                    player.setPlayerView(videoView)
                    player.setRenderMode(1)
                    // Playback starts inside the factory, so it begins once per created view, with
                    // looping switched on right after.
                    player.startVodPlay(videoUrl)
                    player.setLoop(true)
                    // Sets the current rate at start of play as well as through the LaunchedEffect
                    // on playbackRate.
                    player.setRate(playbackRate.floatValue)
                    // While the speed menu is open a tap only closes it; otherwise it toggles the
                    // controls.
                    videoView.setOnClickListener {
                        if (showSpeedMenu.value) {
                            showSpeedMenu.value = false
                        } else {
                            isControlVisible.value = !isControlVisible.value
                            // Showing the controls bumps the counter so the three-second auto-hide
                            // starts from this tap.
                            if (isControlVisible.value) interactionCount.intValue++
                        }
                    }
                    // 播放事件：准备完成后跳到起播位置，播放中同步进度与时长
                    player.setVodListener(
                        object : ITXVodPlayListener {
                            // Every event, handled or not, ends by storing its code and a new
                            // ForceUpdate below.
                            override fun onPlayEvent(vodPlayer: TXVodPlayer?, event: Int, param: Bundle?) {
                                when (event) {
                                    // The seek takes seconds: a startPosition of 90500 ms becomes
                                    // 90.5f; zero or negative start positions play from the
                                    // beginning.
                                    TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> {
                                        if (startPosition > 0L) {
                                            player.seek(startPosition / 1000f)
                                        }
                                    }

                                    // Both bundle values are integer milliseconds; a missing
                                    // bundle sets both to 0.
                                    TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                                        progressMs.floatValue =
                                            (param?.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) ?: 0).toFloat()
                                        durationMs.floatValue =
                                            (param?.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS) ?: 0).toFloat()
                                    }
                                }
                                playEvent.intValue = event
                                forceUpdate.value = ForceUpdate(true)
                            }

                            override fun onNetStatus(vodPlayer: TXVodPlayer?, status: Bundle?) = Unit
                        },
                    )
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        }

        // Top bar and progress bar disappear while the speed menu is shown, so the panel has the
        // screen's right side to itself.
        if (isControlVisible.value && !showSpeedMenu.value) {
            // 顶部返回按钮
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color(0xFF000000), Color(0x00000000)),
                        ),
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(Modifier.width(42.dp))
                // 24dp tap target around a 9x18dp back arrow; tapping it leaves full screen
                // through finishFullscreen.
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            finishFullscreen()
                        },
                    contentAlignment = Alignment.CenterStart,
                ) {
                    Icon(
                        painter = painterResource(id = UiR.drawable.ic_back_24),
                        contentDescription = "返回",
                        modifier = Modifier.size(width = 9.dp, height = 18.dp),
                        tint = Color.White,
                    )
                }
            }
            // 底部控制面板
            VideoProgressBar(
                progress = progressMs.floatValue,
                max = durationMs.floatValue,
                onSeek = { newProgress ->
                    player.seek(newProgress / 1000f)
                    progressMs.floatValue = newProgress
                    isControlVisible.value = true
                    interactionCount.intValue++
                },
                onDraggingChange = { isDragging ->
                    isUserDraggingProgress.value = isDragging
                    if (isDragging) {
                        // During a drag the controls are forced visible; the timer key isDragging
                        // keeps them up, and release bumps the counter so hiding counts from
                        // release.
                        isControlVisible.value = true
                    } else {
                        interactionCount.intValue++
                    }
                },
                isVideoFull = true,
                speedActionLabel = if (supportsMiniPlayer) {
                    // At normal speed the label is the localized speed action text; any other rate
                    // shows its value, such as "1.5x".
                    formatFullscreenSpeedActionLabel(playbackRate.floatValue)
                } else {
                    null
                },
                onSpeedClick = {
                    showSpeedMenu.value = true
                    isControlVisible.value = true
                },
                miniPlayerActionLabel = if (supportsMiniPlayer) {
                    stringResource(R.string.core_media_mini_player)
                } else {
                    null
                },
                onMiniPlayerClick = {
                    if (matchId.isNotBlank() && videoUrl.isNotBlank()) {
                        // Carries the current rate and UI progress into the session; a negative
                        // progress is clamped to 0.
                        val session =
                            FloatingLiveSession(
                                matchId = matchId,
                                liveUrl = videoUrl,
                                title = title,
                                kind = FloatingMediaKind.Replay,
                                playbackRate = playbackRate.floatValue,
                                positionMs = progressMs.floatValue.toLong().coerceAtLeast(0L),
                            )
                        // With overlay permission the mini player starts at once; otherwise the
                        // session is parked and the system overlay settings screen is opened, and
                        // the launcher callback finishes the job.
                        if (OverlayPermission.canDrawOverlays(context)) {
                            startFullscreenReplayMiniPlayer(context, session)
                        } else {
                            pendingSession.value = session
                            launcher.launch(OverlayPermission.createManageOverlayIntent(context))
                        }
                    }
                },
                isPlay = !isPaused.value,
                onVideoFullClick = { finishFullscreen() },
                onPlayClick = {
                    if (isPaused.value) {
                        // Resume and pause go straight to the player, and isPaused is updated
                        // alongside so the play icon and the auto-hide timer follow.
                        player.resume()
                        isPaused.value = false
                    } else {
                        player.pause()
                        isPaused.value = true
                    }
                    isControlVisible.value = true
                    interactionCount.intValue++
                },
                isVolume = soundOn,
                onVolumeClick = {
                    if (soundOn) { player.setMute(true); soundOn = false } else { player.setMute(false); soundOn = true }
                    isControlVisible.value = true
                    interactionCount.intValue++
                },
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(),
            )
        }

        // Composed while the animated width is above zero, which covers both the opening and the
        // closing animation.
        if (panelWidth > 0.dp) {
            FullscreenSpeedPopup(
                selectedRate = playbackRate.floatValue,
                panelWidth = panelWidth,
                panelTargetWidth = panelTargetWidth,
                onSelect = { rate ->
                    playbackRate.floatValue = rate
                    showSpeedMenu.value = false
                    interactionCount.intValue++
                },
                onDismiss = { showSpeedMenu.value = false },
            )
        }
    }
}

/**
 * 右侧速度浮层：左侧透明遮罩点击关闭，右侧面板宽度随 [panelWidth] 展开并裁剪内容，
 * 内容透明度随展开进度淡入。
 *
 * 视觉规格：80×80 选项 / 选中 0.5dp 白色描边并加粗 / 内容末端缩进 42dp。
 */
@Composable
private fun FullscreenSpeedPopup(
    selectedRate: Float,
    panelWidth: Dp,
    panelTargetWidth: Dp,
    onSelect: (Float) -> Unit,
    onDismiss: () -> Unit,
) {
    // Separate sources with no indication give the scrim and panel clicks no ripple.
    val scrimInteraction = remember { MutableInteractionSource() }
    val panelInteraction = remember { MutableInteractionSource() }
    // 展开进度 0..1，用作内容透明度
    val bodyProgress = if (panelTargetWidth > 0.dp) {
        (panelWidth.value / panelTargetWidth.value).coerceIn(0f, 1f)
    } else 0f
    // One shape is used both to clip each option and to draw the selected border.
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusLarge)
    /** 头部标题行宽度：刚好覆盖 4 格 + 3 格间距 */
    val gridWidth = SpeedOptionSize * SpeedOptionsPerRow + SpeedOptionGap * (SpeedOptionsPerRow - 1)

    // The scrim and the panel are siblings: the scrim ends where the panel begins.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Covers everything left of the panel, since its end padding equals the current panel
        // width; tapping it dismisses.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(end = panelWidth)
                .clickable(
                    interactionSource = scrimInteraction,
                    indication = null,
                    onClick = onDismiss,
                ),
        )

        // Anchored to the right edge and clipped to its animated width; the empty click handler
        // means taps on the panel do nothing instead of dismissing.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(panelWidth)
                .fillMaxHeight()
                .clipToBounds()
                .clickable(
                    interactionSource = panelInteraction,
                    indication = null,
                    onClick = {},
                )
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0f),
                            Color.Black.copy(alpha = SpeedPanelScrimAlpha),
                        ),
                    ),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // 内容按 bodyProgress 整体淡入
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = bodyProgress }
                    .padding(end = SpeedGridEndInset),
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.Top,
            ) {
                // The header is held to the grid width, so the close button lines up with the
                // grid's right edge.
                Box(modifier = Modifier.width(gridWidth)) {
                    SpeedPanelHeader(onDismiss = onDismiss)
                }

                Spacer(Modifier.height(BilliardTheme.dimens.spacingSmall8))

                // At most four options per row, so the seven rates wrap into rows of four and
                // three.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(SpeedOptionGap),
                    verticalArrangement = Arrangement.spacedBy(SpeedOptionGap),
                    maxItemsInEachRow = SpeedOptionsPerRow,
                ) {
                    // Each option is compared to selectedRate with a 0.001 tolerance rather than
                    // ==.
                    FullscreenPlaybackSpeedOptions.forEach { rate ->
                        val selected = abs(rate - selectedRate) < 0.001f
                        Box(
                            modifier = Modifier
                                .size(SpeedOptionSize)
                                .clip(shape)
                                .background(SpeedOptionBackground)
                                .then(
                                    if (selected) {
                                        // The selected option gets a 0.5dp white border; the
                                        // others get no border.
                                        Modifier.border(0.5.dp, Color.White, shape)
                                    } else {
                                        Modifier
                                    },
                                )
                                .clickable { onSelect(rate) },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The selected option's label is also bold, on top of the border.
                            Text(
                                text = formatFullscreenSpeedOptionLabel(rate),
                                color = Color.White,
                                textAlign = TextAlign.Center,
                                style = asSingleLine(
                                    BilliardTheme.typography.subtitle700.copy(
                                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                    ),
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * On 844dp wide, half of the longer side is 422dp, so this shows the fully opened panel with
 * bodyProgress 1.
 */
@Preview(widthDp = 844, heightDp = 390, showBackground = false)
@Composable
private fun PreviewFullscreenSpeedPopupExpanded() {
    // 横屏完全展开：panelWidth 等于 panelTargetWidth
    val panelWidth = 422.dp
    BilliardTheme {
        FullscreenSpeedPopup(
            selectedRate = 1.25f,
            panelWidth = panelWidth,
            panelTargetWidth = panelWidth,
            onSelect = {},
            onDismiss = {},
        )
    }
}

/**
 * Width and target are equal, so bodyProgress is 1 and the content is fully opaque.
 */
@Preview(widthDp = 720, heightDp = 360, showBackground = false)
@Composable
private fun PreviewFullscreenSpeedPopupSmallScreen() {
    // 更窄的横屏（720×360）展开
    val panelWidth = 333.dp
    BilliardTheme {
        FullscreenSpeedPopup(
            selectedRate = 1.25f,
            panelWidth = panelWidth,
            panelTargetWidth = panelWidth,
            onSelect = {},
            onDismiss = {},
        )
    }
}

/**
 * 右侧面板标题行：上下留 BilliardTheme.dimens.spacingLarge 间距。
 * 结构：「播放速度」靠左、关闭按钮靠右，二者垂直居中。
 */
@Composable
private fun SpeedPanelHeader(onDismiss: () -> Unit) {
    // Fills the grid-width box it is placed in, with the title pinned left and the close button
    // pinned right.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = BilliardTheme.dimens.spacingLarge),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = stringResource(R.string.core_media_playback_speed),
            modifier = Modifier.align(Alignment.CenterStart),
            color = Color.White,
            textAlign = TextAlign.Start,
            style = asSingleLine(
                BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold),
            ),
        )
        // The close button calls the same onDismiss as the scrim.
        Box(
            modifier =
                Modifier
                    .align(Alignment.CenterEnd)
                    .size(BilliardTheme.dimens.iconMedium)
                    .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(id = UiR.drawable.ic_delete),
                contentDescription = stringResource(R.string.core_media_playback_speed_close),
                modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
                tint = Color.White,
            )
        }
    }
}

/**
 * Whole numbers drop the decimals: 2f gives "2x" and 1f gives "1x"; other rates use Float's own
 * text, so 0.75f gives "0.75x".
 */
private fun formatFullscreenSpeedOptionLabel(rate: Float): String {
    return if (abs(rate - rate.toInt()) < 0.001f) {
        "${rate.toInt()}x"
    } else {
        "${rate}x"
    }
}

/**
 * Composable only because of stringResource: within 0.001 of 1f it returns the localized speed
 * text, otherwise the option label such as "3x".
 */
@Composable
private fun formatFullscreenSpeedActionLabel(rate: Float): String {
    return if (abs(rate - 1f) < 0.001f) {
        stringResource(R.string.core_media_playback_speed_action)
    } else {
        formatFullscreenSpeedOptionLabel(rate)
    }
}

/**
 * If context is not an Activity, the floating window still starts but no result is set and nothing
 * is finished.
 */
private fun startFullscreenReplayMiniPlayer(
    context: Context,
    session: FloatingLiveSession,
) {
    // Background audio is stopped before the floating window starts.
    LiveAudioBackground.stop()
    FloatingLiveWindow.start(session)
    (context as? Activity)?.apply {
        // The result carries RESULT_OK and a boolean extra set to true before the Activity
        // finishes.
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("result_extra_mini_started", true),
        )
        finish()
    }
}

/** 退出全屏时把当前播放位置写入 [VideoPlaybackState]；播放器取不到位置时回退到界面进度。 */
internal fun captureFullscreenExitPosition(player: TXVodPlayer, uiProgressMs: Float) {
    // currentPlaybackTime is in seconds: 12.345 s becomes 12345 ms.
    var ms = (player.currentPlaybackTime * 1000f).toLong()
    // Falls back to the UI progress only when the player reports zero or less and the UI has a
    // positive value.
    if (ms <= 0L && uiProgressMs > 0f) ms = uiProgressMs.toLong()
    // If neither source is positive, lastPosition keeps whatever value it already had.
    if (ms > 0L) {
        VideoPlaybackState.lastPosition = ms
    }
    // Set on every call, whether or not a position was stored.
    VideoPlaybackState.fromFullscreen = true
}
