package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.media.FeedVodPlayerPool
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.ui.component.ShareOption
import com.brivirio.billiard.core.ui.component.ShareSheet
import com.brivirio.billiard.core.ui.component.VideoFeedGestureGuideOverlay
import com.brivirio.billiard.core.ui.component.immersiveTopBarInsets
import com.brivirio.billiard.core.ui.component.isVideoGestureGuideShown
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import kotlin.ranges.coerceAtLeast

private fun calculateVideoDimensions(
    contentWidth: Int,
    contentHeight: Int,
    screenWidthDp: Float,
    screenHeightDp: Float,
): VideoDimensions {
    // Zero or negative sizes (content not yet measured) skip the ratio maths, so there is no
    // division by zero, and fill the whole screen.
    if (contentWidth > 0 && contentHeight > 0) {
        // 横屏视频按屏宽等比缩放，竖屏视频按屏高等比缩放
        if (isLandscapeVideo(contentWidth, contentHeight)) {
            // Landscape content fills the screen width and keeps its aspect ratio: 1920x1080 on a
            // 360dp-wide screen gives 360 x (1080 / 1920 x 360) = 360 x 202.5dp.
            return VideoDimensions(screenWidthDp, contentHeight.toFloat() / contentWidth * screenWidthDp, false)
        }
        // Portrait and square content fills the screen height instead: 1080x1920 on an 800dp-tall
        // screen gives (1080 / 1920 x 800) x 800 = 450 x 800dp, which can be wider than the
        // screen.
        return VideoDimensions(contentWidth.toFloat() / contentHeight * screenHeightDp, screenHeightDp, true)
    }
    return VideoDimensions(screenWidthDp, screenHeightDp, true)
}

@Composable
fun VideoPlayerScreen(
    viewModel: VideoPlayerViewModel,
    state: VideoPlayerUiState,
    initialVideoUrl: String,
    startPosition: Long,
    onBack: () -> Unit,
    onRequireLogin: (action: () -> Unit) -> Boolean = { action ->
        action()
        true
    },
) {
    val context = LocalContext.current

    val pool = remember {
        FeedVodPlayerPool(context, FeedVodPlayerPool.recommendedPoolSize(context))
    }
    // Runs on every recomposition, so the pool always tracks the latest index and list size.
    pool.setCurrent(state.currentIndex, state.videos.items.size)
    // Releases every pooled player when the screen leaves composition.
    DisposableEffect(pool) { onDispose { pool.release() } }

    var commentPanelOpen by remember { mutableStateOf(false) }
    var showVideoFeedGuide by remember { mutableStateOf(false) }
    var shareSheetVisible by remember { mutableStateOf(false) }
    var pendingShareChannel by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val shareDescription = stringResource(R.string.news_share_video_description)

    LaunchedEffect(Unit) {
        if (!isVideoGestureGuideShown(context)) {
            showVideoFeedGuide = true
        }
    }

    val pagerState = rememberPagerState(
        initialPage = state.currentIndex,
        pageCount = { state.videos.items.size.coerceAtLeast(1) },
    )

    // Keyed on scroll state too, so a mismatch is logged again once a scroll settles.
    LaunchedEffect(state.currentIndex, pagerState.currentPage, pagerState.isScrollInProgress) {
        if (state.currentIndex != pagerState.currentPage) {
            AppLogger.i(
                FEED_PLAYER_LOG_TAG,
                "indexDrift vm=${state.currentIndex} pager=${pagerState.currentPage} scrolling=${pagerState.isScrollInProgress}",
            )
        }
    }

    // 当前应播放的 URL（vm 优先，首条用 initialVideoUrl 兜底）
    val currentUrl = remember(state.currentIndex, state.videos.items, initialVideoUrl) {
        val currentVmUrl = state.videos.items.getOrNull(state.currentIndex)?.videoUrl
        when {
            !currentVmUrl.isNullOrBlank() -> currentVmUrl
            // The fallback applies only to the first item; any other index without a URL yields an
            // empty string.
            state.currentIndex == 0 && initialVideoUrl.isNotBlank() -> initialVideoUrl
            else -> ""
        }
    }

    LaunchedEffect(viewModel) {
        viewModel.effects.collect { onVideoPlayerEffect(it, context) }
    }
    LaunchedEffect(Unit) {
        // pendingShareChannel is a delegated state, so each event reads its current value even
        // though this effect never restarts.
        WechatAuthManager.shareEvents.collect { onWechatShareEvent(it, context, pendingShareChannel) }
    }
    // Restarts when the panel opens or the index changes, so the scroll callback never sees stale
    // values of either.
    LaunchedEffect(pagerState, commentPanelOpen, state.currentIndex) {
        snapshotFlow { pagerState.isScrollInProgress }
            .collect {
                onPagerScrollState(it, commentPanelOpen, pagerState, state, viewModel)
            }
    }

    // 首条未解析：黑屏 loading。
    if (currentUrl.isEmpty() && state.loading) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color.White)
        }
        return
    }
    // Not loading and still no URL: show the no-title text instead of an empty pager.
    if (currentUrl.isEmpty()) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.news_detail_no_title), color = Color.White)
        }
        return
    }

    // ── 渲染 ──
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        val configuration = LocalConfiguration.current
        val screenWidthDp = configuration.screenWidthDp.toFloat()
        val screenHeightDp = configuration.screenHeightDp.toFloat()
        // While the panel is open, pages use the fixed panel height rather than the screen height.
        val pagerHeightDp = if (commentPanelOpen) CommentPanelVideoHeight.value else screenHeightDp

        Column(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = if (commentPanelOpen) {
                Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(immersiveTopBarInsets())
                    .height(CommentPanelVideoHeight)
            } else {
                Modifier.fillMaxWidth().weight(1f)
            },
            contentAlignment = Alignment.TopStart,
        ) {
            VerticalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize().clipToBounds().background(Color.Black),
                beyondViewportPageCount = if (commentPanelOpen) 0 else pool.windowRadius,
                userScrollEnabled = !commentPanelOpen && !showVideoFeedGuide,
            ) { page ->
                val pageUrl = state.videos.items.getOrNull(page)?.videoUrl
                // A page without its own URL, such as the only page of an empty list, falls back
                // to the current URL.
                val displayUrl = pageUrl?.takeIf { it.isNotBlank() } ?: currentUrl

                PlayerContainers.VideoFeedPagePlayerSurface(
                    pool = pool,
                    page = page,
                    currentPage = state.currentIndex,
                    isFocused = page == state.currentIndex && !commentPanelOpen,
                    videoUrl = displayUrl,
                    videoWidth = state.videoWidth,
                    videoHeight = state.videoHeight,
                    startPositionMs = if (page == state.currentIndex) startPosition else 0L,
                    pageHeightDp = pagerHeightDp,
                    screenWidthDp = screenWidthDp,
                    onTap = { viewModel.handleIntent(VideoPlayerViewModel.VideoIntent.TogglePlayPause) },
                    onDoubleTap = {
                        onRequireLogin {
                            // The like runs only if onRequireLogin allows it; the default runs it
                            // at once.
                            viewModel.handleIntent(
                                VideoPlayerViewModel.VideoIntent.DoubleTapLike,
                            )
                        }
                    },
                    onComment = { commentPanelOpen = true },
                    onShare = { shareSheetVisible = true },
                    modifier = Modifier.fillMaxSize(),
                )
            }

        // 返回按钮
        if (!commentPanelOpen) {
            Surface(
                onClick = onBack,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(
                        start = BilliardTheme.dimens.spacingLarge,
                        top = 26.dp,
                    )
                    .size(32.dp),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(
                    BilliardTheme.dimens.radiusCircle,
                ),
                color = Color.Black.copy(alpha = 0.55f),
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.common_back),
                        tint = Color.White,
                    )
                }
            }
        }
        }

        if (commentPanelOpen) {
            val closePanel = remember { { commentPanelOpen = false } }
            CommentPanel(
                viewModel,
                state,
                closePanel,
                Modifier.fillMaxWidth().weight(1f),
            )
        }
        }

        if (showVideoFeedGuide) {
            val dismissGuide = remember(context) {
                {
                    // Records the guide as shown before hiding it, so the check above skips it
                    // next time.
                    dismissVideoFeedGuide(context)
                    showVideoFeedGuide = false
                }
            }
            VideoFeedGestureGuideOverlay(
                onDismiss = dismissGuide,
            )
        }

        if (shareSheetVisible) {
            val closeShareSheet = remember { { shareSheetVisible = false } }
            val selectShareOption = remember(viewModel, context, state, scope, shareDescription) {
                { option: ShareOption ->
                    shareSheetVisible = false
                    // The returned channel is kept so a later WeChat share event can be matched to
                    // the option that started it.
                    pendingShareChannel = onShareOptionSelected(
                        viewModel,
                        context,
                        state,
                        scope,
                        shareDescription,
                        option,
                    )
                }
            }
            ShareSheet(
                onDismiss = closeShareSheet,
                onOptionSelected = selectShareOption,
            )
        }
    }
}

private const val FEED_PLAYER_LOG_TAG = "FeedVodPlayerUI"

/**
 * Used both for the pager box height and as the page height passed to each player surface.
 */
private val CommentPanelVideoHeight = 219.dp
private const val DOUBLE_TAP_HEART_SIZE_DP = 48
private val DoubleTapHeartColor = Color(0xFFFF4D8D)
