package com.brivirio.billiard.feature.news.ui.screen

import android.os.Bundle
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.media.FeedRole
import com.brivirio.billiard.core.media.FeedVodPlayerPool
import com.brivirio.billiard.core.media.ForceUpdate
import com.brivirio.billiard.core.ui.component.VideoPlayStateCenterButton
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem
import kotlinx.coroutines.delay

/**
 * One page of the video feed: pooled player surface, cover image, tap gestures and overlay controls.
 */
@Composable
private fun VideoPlayerPage(
    pool: FeedVodPlayerPool,
    page: Int,
    role: FeedRole,
    videoUrl: String,
    startPosition: Long,
    videoItem: NewsUiItem?,
    isActive: Boolean,
    isCommentPanelVisible: Boolean,
    videoDims: VideoDimensions,
    onCommentPanelClose: () -> Unit,
    onCommentClick: () -> Unit,
    onLikeClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onShareClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    
    // Local UI state
    var isPaused by remember { mutableStateOf(false) }
    var currentProgressMs by remember { mutableFloatStateOf(0f) }
    var durationMs by remember { mutableFloatStateOf(0f) }
    var isProgressBarVisible by remember { mutableStateOf(true) }
    var isUserDraggingProgress by remember { mutableStateOf(false) }

    var hasStartedPlaying by remember { mutableStateOf(false) }
    var hasEnded by remember { mutableStateOf(false) }

    // Per-video playback state, recreated when page or URL changes
    var hotPlaybackArmed by remember(videoUrl, page) { mutableStateOf(false) }
    // Keyed on page and URL, so a different video begins with these flags cleared.
    var hasReceivedFirstFrame by remember(page, videoUrl) { mutableStateOf(false) }
    var holdPlaybackPosition by remember(page, videoUrl) { mutableStateOf(false) }
    var pendingSeekMs by remember(page, videoUrl) { mutableStateOf(0L) }

    // Heart animation state
    var heartCount by remember { mutableIntStateOf(0) }
    var heartPos by remember { mutableStateOf(Offset.Zero) }

    // ForceUpdate 包装：每次赋新实例都会触发 recomposition
    var buffering by remember { mutableStateOf(ForceUpdate(true)) }
    var toastMsg by remember { mutableIntStateOf(2007) }

    // Reset per-video playback state when the video URL changes
    LaunchedEffect(videoUrl) {
        // hasStartedPlaying and hasEnded are not keyed on the URL, so they are reset here along
        // with the keyed flags.
        hasStartedPlaying = false
        hasEnded = false
        hotPlaybackArmed = false
        hasReceivedFirstFrame = false
        holdPlaybackPosition = false
        pendingSeekMs = 0L
    }
    
    // Cover stays visible until the first frame arrives; COLD pages always show it
    val coverImage = videoItem?.coverImage ?: ""
    // An empty cover URL never shows a cover, whatever the role.
    val showCover =
        coverImage.isNotEmpty() && (role == FeedRole.COLD || !hasReceivedFirstFrame)

    val generation by pool.generation

    // Acquire player from pool
    val player: TXVodPlayer? =
        remember(role == FeedRole.COLD, page, videoUrl, generation) {
            // COLD pages never take a pooled player. The key includes the pool generation, so a
            // generation change acquires again.
            if (role == FeedRole.COLD) null else pool.acquire(page, videoUrl)
        }

    // Log player acquisition per page/role
    LaunchedEffect(page, role, isActive, player, generation, videoUrl) {
        if (role == FeedRole.COLD) return@LaunchedEffect
        if (player != null) {
            // A successful acquire is logged only for HOT or active pages. A null player is always
            // logged.
            if (role == FeedRole.HOT || isActive) {
                AppLogger.i(
                    "FeedVodPlayerUI",
                    "page=$page role=$role isActive=$isActive player=ok gen=$generation"
                )
            }
        } else {
            val urlEmpty = videoUrl.isBlank()
            AppLogger.w(
                "FeedVodPlayerUI",
                "page=$page role=$role isActive=$isActive player=null gen=$generation " +
                        "urlEmpty=$urlEmpty"
            )
        }
    }

    // Latest role, read by the player listener
    var activeRole by remember(page) { mutableStateOf(role) }

    // Release to pool on player change or page exit
    DisposableEffect(player) {
        // Each acquired player goes back to the pool when the key changes or the page leaves
        // composition.
        onDispose {
            player?.let {
                pool.release(page, it)
            }
        }
    }

    // Pause when app is backgrounded
    DisposableEffect(owner, isActive) {
        val observer =
            LifecycleEventObserver { _, event ->
                if (isActive && event == Lifecycle.Event.ON_STOP) {
                    isPaused = true
                }
            }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {

        // Landscape video while the comment panel is open
        val isLandscape =
            isCommentPanelVisible && isLandscapeVideo(videoItem?.width ?: 0, videoItem?.height ?: 0)
        val renderMode = if (isLandscape) 0 else 1

        Box(
            modifier = Modifier.fillMaxSize().clipToBounds(),
            contentAlignment = Alignment.TopStart
        ) {
            // 视频画面：预热 player 绑定 surface，即使非 active 也保持复用
            if (player != null) {
                AndroidView(
                    factory = { ctx -> TXCloudVideoView(ctx) },
                    modifier = Modifier.fillMaxSize(),
                    update = { videoView ->
                        player.setPlayerView(videoView)
                        player.setRenderMode(renderMode)
                    },
                )
            }

            // Player events update progress, first frame and end state
            LaunchedEffect(player) {
                if (player == null) return@LaunchedEffect
                // Setting the listener replaces any earlier one on this pooled player. Events only
                // write Compose state.
                player.setVodListener(object : ITXVodPlayListener {
                    override fun onPlayEvent(txVodPlayer: TXVodPlayer?, event: Int, param: Bundle?) {
                        when (event) {
                            TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> {
                                hasReceivedFirstFrame = true
                                if (pendingSeekMs > 0L) {
                                    // The first I-frame is the earliest point where a deferred
                                    // seek is applied. The player takes seconds while the stored
                                    // target is in ms: 12500 ms becomes seek(12.5).
                                    txVodPlayer?.seek(pendingSeekMs / 1000f)
                                    // Cleared after one use, so later first-frame events never
                                    // jump back to the old target.
                                    pendingSeekMs = 0L
                                }
                            }

                            TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                                buffering = ForceUpdate(true)
                            }

                            TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                                // Missing bundle keys fall back to 0.
                                val progressMs = param?.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) ?: 0
                                val totalMs = param?.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS) ?: 0
                                currentProgressMs = progressMs.toFloat()
                                // The duration is only updated when positive, so the slider range
                                // never collapses to 0..0 after a bad event.
                                if (totalMs > 0) {
                                    durationMs = totalMs.toFloat()
                                }
                                // Only a HOT page writes progress from events. A muted WARM
                                // preload would otherwise overwrite the saved position with its
                                // own early progress.
                                if (activeRole == FeedRole.HOT) {
                                    pool.progressStore.save(page, progressMs.toLong())
                                }
                            }

                            TXLiveConstants.PLAY_EVT_PLAY_END -> {
                                // hasEnded makes the next HOT pass take the restart branch with a
                                // seek target of 0.
                                hasEnded = true
                                hasStartedPlaying = false
                            }

                            else -> {
                                // Negative event codes are kept in toastMsg, and unhandled
                                // positive codes are ignored.
                                if (event < 0) {
                                    toastMsg = event
                                }
                            }
                        }
                    }

                    override fun onNetStatus(txVodPlayer: TXVodPlayer?, status: Bundle?) {
                    }
                })
            }

            // Drive the player by role: HOT plays with sound, WARM preloads muted, COLD saves progress and resets
            LaunchedEffect(player, role, isPaused) {
                // The listener is registered once per player, so it reads the role through
                // activeRole. Updating it here keeps progress saving in step with the current
                // role.
                activeRole = role
                if (role == FeedRole.COLD) {
                    // COLD pages have no player, so only progress is saved and the per-video flags
                    // are reset. This makes the next HOT or WARM pass start fresh.
                    if (currentProgressMs > 0f) {
                        pool.progressStore.save(page, currentProgressMs.toLong())
                    }
                    hasReceivedFirstFrame = false
                    hasStartedPlaying = false
                    hotPlaybackArmed = false
                    holdPlaybackPosition = false
                    pendingSeekMs = 0L
                    return@LaunchedEffect
                }
                if (player == null) return@LaunchedEffect
                when (role) {
                    FeedRole.HOT -> {
                        player.setMute(false)
                        player.setLoop(true)
                        // WARM paused a video that had already started and kept its position. HOT
                        // continues from there instead of restarting the stream.
                        if (holdPlaybackPosition && !hasEnded) {
                            AppLogger.i(
                                "FeedVodPlayerUI",
                                "page=$page HOT resume holdProgress paused=$isPaused progressMs=${currentProgressMs.toLong()}"
                            )
                            holdPlaybackPosition = false
                            hotPlaybackArmed = true
                            pendingSeekMs = 0L
                            if (isPaused) player.pause() else player.resume()
                        } else if (hasStartedPlaying && hasReceivedFirstFrame && !hasEnded && !hotPlaybackArmed) {
                            AppLogger.i("FeedVodPlayerUI", "page=$page HOT resume fromWARM paused=$isPaused")
                            hotPlaybackArmed = true
                            pendingSeekMs = 0L
                            if (isPaused) player.pause() else player.resume()
                        } else if (hotPlaybackArmed && !hasEnded) {
                            if (isPaused) player.pause() else player.resume()
                        } else {
                            // Start from saved progress, then startPosition, unless the video has ended
                            val savedMs = pool.progressStore.get(page)
                            val seekMs =
                                when {
                                    hasEnded -> 0L
                                    savedMs > 0L -> savedMs
                                    startPosition > 0L -> startPosition
                                    else -> 0L
                                }
                            AppLogger.i(
                                "FeedVodPlayerUI",
                                "page=$page HOT startVodPlay armed=$hotPlaybackArmed ended=$hasEnded " +
                                        "paused=$isPaused seekMs=$seekMs"
                            )
                            pendingSeekMs = seekMs
                            if (seekMs > 0L) {
                                // Moves the slider to the target at once instead of waiting for
                                // the first progress event.
                                currentProgressMs = seekMs.toFloat()
                            }
                            // The pooled player may still hold another stream, so it is stopped
                            // before the new URL starts.
                            player.stopPlay(false)
                            player.startVodPlay(videoUrl)
                            hasStartedPlaying = true
                            hasEnded = false
                            hotPlaybackArmed = true
                            holdPlaybackPosition = false
                            // The stream is started even while paused, so it loads and resumes
                            // without a restart.
                            if (isPaused) {
                                player.pause()
                            }
                        }
                    }

                    FeedRole.WARM -> {
                        // Saves the position before muting, so a later HOT or restart can continue
                        // from it.
                        if (currentProgressMs > 0f) {
                            pool.progressStore.save(page, currentProgressMs.toLong())
                        }
                        hotPlaybackArmed = false
                        player.setMute(true)
                        // A started, unfinished video is paused and flagged to hold its position.
                        // It is not reloaded.
                        if (hasStartedPlaying && !hasEnded) {
                            holdPlaybackPosition = true
                            pendingSeekMs = 0L
                            player.pause()
                        } else {
                            val savedMs = pool.progressStore.get(page)
                            // Otherwise the WARM page preloads from saved progress, applied at the
                            // first frame. An ended video preloads from 0.
                            pendingSeekMs = if (!hasEnded) savedMs else 0L
                            holdPlaybackPosition = false
                            player.stopPlay(false)
                            player.startVodPlay(videoUrl)
                            hasStartedPlaying = true
                            hasEnded = false
                        }
                    }

                    FeedRole.COLD -> Unit
                }
            }

            // Auto-hide the progress bar after 2s of uninterrupted playback
            LaunchedEffect(isPaused, isCommentPanelVisible, isUserDraggingProgress, isActive) {
                // Any key change cancels the pending delay, so the bar hides only after 2 s with
                // all conditions unchanged.
                if (!isPaused && !isCommentPanelVisible && !isUserDraggingProgress && isActive) {
                    delay(2000L)
                    isProgressBarVisible = false
                }
            }

            // 封面图：始终在播放器视图之上渲染
            if (showCover) {
                AsyncImage(
                    model = coverImage,
                    contentDescription = null,
                    modifier =
                        if (!videoDims.isFullscreen && !isLandscape) {
                            Modifier.fillMaxSize().align(Alignment.Center)
                        } else {
                            Modifier.fillMaxSize()
                        },
                    contentScale =
                        if (!videoDims.isFullscreen && !isLandscape) ContentScale.Fit else ContentScale.Crop,
                )
            }

            // Tap toggles play/pause (or closes the comment panel), double tap likes
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .pointerInput(isPaused, isCommentPanelVisible, videoItem) {
                            // The keys restart the detector, so the lambdas see the current panel
                            // state and videoItem instead of the values captured first.
                            detectTapGestures(
                                onTap = {
                                    if (isCommentPanelVisible) {
                                        onCommentPanelClose()
                                    } else {
                                        isPaused = !isPaused
                                        isProgressBarVisible = true
                                    }
                                },
                                onDoubleTap = { offset ->
                                    heartPos = offset
                                    heartCount += 1
                                    if (videoItem?.isLiked != true) {
                                        onLikeClick()
                                    }
                                },
                            )
                        }
            )

            // Comment panel 打开时，视频区域加半透明遮罩
            if (isCommentPanelVisible) {
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.3f))
                )
            }

            // 双击点赞爱心动画
            if (heartCount > 0) {
                // The overlay resets heartCount to 0 through the callback, which removes it.
                DoubleTapHeartOverlay(
                    heartCount,
                    heartPos,
                    { heartCount = 0 },
                )
            }
        }

        // 中间播放指示按钮
        if (isPaused && !isCommentPanelVisible && buffering.value) {
            VideoPlayStateCenterButton(
                true,
                {
                    isProgressBarVisible = true
                    isPaused = false
                },
                Modifier.align(Alignment.Center),
                60.dp
            )
        }

        // 右侧按钮栏与底部信息区
        if (isActive && !isCommentPanelVisible) {
            val authorName = videoItem?.authorName ?: ""
            val authorAvatarUrl = videoItem?.authorAvatarUrl ?: ""
            val title = videoItem?.title ?: ""
            // A count of 0 or a missing item shows the text label instead of a number.
            val likeLabel = videoItem?.likeCount?.takeIf { it != 0 }?.toString()
                ?: stringResource(R.string.video_player_like_video)
            val commentLabel = videoItem?.commentCount?.takeIf { it != 0 }?.toString()
                ?: stringResource(R.string.news_comment_title)
            val favoriteLabel = videoItem?.favoriteCount?.takeIf { it != 0 }?.toString()
                ?: stringResource(R.string.video_player_favorite_video)
            val shareLabel = videoItem?.shareCount?.takeIf { it != 0 }?.toString()
                ?: stringResource(R.string.video_player_share_video)
            val isLiked = videoItem?.isLiked ?: false
            val isFavorited = videoItem?.isFavorited ?: false

            // 右侧交互按钮栏
            RightSideButtonBar(
                authorName,
                authorAvatarUrl,
                likeLabel,
                commentLabel,
                favoriteLabel,
                shareLabel,
                isLiked,
                isFavorited,
                false,
                false,
                onLikeClick,
                onCommentClick,
                onFavoriteClick,
                onShareClick,
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        end = BilliardTheme.dimens.spacingMedium,
                        bottom = 116.dp,
                    )
            )

            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
            ) {
                // 底部信息区
                BottomInfoSection(
                    authorName,
                    title,
                    Modifier.align(Alignment.BottomStart),
                    !isPaused
                )

                // 控制条显示区域
                val showControlBar = isProgressBarVisible || isPaused || isUserDraggingProgress

                // The slider edits currentProgressMs locally while dragging. On release it seeks
                // in seconds and saves the position in ms.
                AnimatedVisibility(
                    visible = showControlBar,
                    modifier = Modifier.align(Alignment.BottomCenter),
                    enter =
                        fadeIn(animationSpec = tween(200)) +
                            slideInVertically(
                                initialOffsetY = { fullHeight -> fullHeight },
                                animationSpec = tween(200),
                            ),
                    exit =
                        fadeOut(animationSpec = tween(200)) +
                            slideOutVertically(
                                targetOffsetY = { fullHeight -> fullHeight },
                                animationSpec = tween(200),
                            ),
                ) {
                    // 进度滑块
                    Slider(
                        value = currentProgressMs,
                        onValueChange = {
                            currentProgressMs = it
                        },
                        onValueChangeFinished = {
                            player?.seek(currentProgressMs / 1000f)
                            pool.progressStore.save(page, currentProgressMs.toLong())
                        },
                        modifier = Modifier.fillMaxWidth(),
                        valueRange = 0f..durationMs,
                    )
                }
            }
        }
    }
}
