/*
 * Implements a vertical, paged video feed with comments and sharing. VideoPlayerScreen owns a
 * FeedVodPlayerPool and passes it the current index on every composition. It lays out a
 * VerticalPager whose pages go through VerticalPagerItem into the private VideoPlayerPage. That
 * page acquires a player from the pool, drives it by the HOT, WARM or COLD role the pool assigns,
 * and saves positions in pool.progressStore so a page can resume later. Panel, guide and
 * share-sheet visibility live in MutableState holders that the screen passes down and that
 * children flip. The comment panel groups the view model's flat comment list into parents with
 * replies and sends user actions back as VideoPlayerUiEvent values.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.media.FeedRole
import com.brivirio.billiard.core.media.FeedVodPlayerPool
import com.brivirio.billiard.core.media.ForceUpdate
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.ui.component.BilliardAvatar
import com.brivirio.billiard.core.ui.component.ShareOption
import com.brivirio.billiard.core.ui.component.ShareSheet
import com.brivirio.billiard.core.ui.component.ShareType
import com.brivirio.billiard.core.ui.component.VideoFeedGestureGuideOverlay
import com.brivirio.billiard.core.ui.component.VideoPlayStateCenterButton
import com.brivirio.billiard.core.ui.component.VideoProgressBar2
import com.brivirio.billiard.core.ui.component.immersiveTopBarInsets
import com.brivirio.billiard.core.ui.component.isVideoGestureGuideShown
import com.brivirio.billiard.core.ui.component.markVideoGestureGuideShown
import com.brivirio.billiard.core.ui.component.transparentTopShadow
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.format.relativeTimeText
import com.brivirio.billiard.core.ui.ime.billiardImePadding
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.core.ui.util.ShareUtils
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiState
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Display size of a video page in dp; isFullscreen is false only for landscape content fitted to the width. */
private data class VideoDimensions(val widthDp: Float, val heightDp: Float, val isFullscreen: Boolean)

/**
 * Fits content of contentWidth by contentHeight pixels into the given area and keeps the aspect
 * ratio. Landscape content takes the full width, any other known size takes the full height, and
 * unknown sizes fall back to the whole area. Example on a 360 by 800 dp area: 1920x1080 gives 360
 * by 202.5 dp with isFullscreen false, 1080x1920 gives 450 by 800 dp, and 0x0 gives 360 by 800 dp.
 */
private fun calculateVideoDimensions(
    contentWidth: Int,
    contentHeight: Int,
    screenWidthDp: Float,
    screenHeightDp: Float,
): VideoDimensions {
    if (contentWidth > 0 && contentHeight > 0) {
        // 横屏视频按屏宽等比缩放，竖屏视频按屏高等比缩放
        if (isLandscapeVideo(contentWidth, contentHeight)) {
            return VideoDimensions(screenWidthDp, contentHeight.toFloat() / contentWidth * screenWidthDp, false)
        }
        // Portrait and square content keep the full height and scale the width. A square 1000x1000
        // clip on a 360 by 800 dp area yields 800 by 800 dp, so the width can exceed the area.
        return VideoDimensions(contentWidth.toFloat() / contentHeight * screenHeightDp, screenHeightDp, true)
    }
    return VideoDimensions(screenWidthDp, screenHeightDp, true)
}

/**
 * Entry composable for the feed. startPosition is a position in milliseconds, and
 * VerticalPagerItem hands it only to the page at state.currentIndex. onRequireLogin wraps actions
 * that need a login. Its default runs the action at once and returns true, and the lambda passed
 * down to the pages discards that Boolean.
 */
@Composable
fun VideoPlayerScreen(
    viewModel: VideoPlayerViewModel,
    state: VideoPlayerUiState,
    initialVideoUrl: String,
    startPosition: Long,
    onBack: () -> Unit,
    initialIndex: Int = 0,
    onRequireLogin: (action: () -> Unit) -> Boolean = { action ->
        action()
        true
    },
) {
    val context = LocalContext.current

    // The pool is remembered without keys, so the same pool and its players live as long as the
    // screen stays in composition. The DisposableEffect below releases all of them when the screen
    // leaves.
    val pool = remember {
        FeedVodPlayerPool(context, FeedVodPlayerPool.recommendedPoolSize(context))
    }
    // This runs on every recomposition of the screen body, before the pager content asks
    // roleFor(page). Roles therefore follow the view model's current index and the current item
    // count.
    pool.setCurrent(state.currentIndex, state.videos.items.size)
    DisposableEffect(pool) { onDispose { pool.releaseAll() } }

    // The visibility flags are kept as MutableState objects so the same holders can be handed to
    // VerticalPagerItem and its helpers, which flip .value directly. The delegated vars below read
    // and write them here.
    val commentPanelState = remember { mutableStateOf(false) }
    var commentPanelOpen by commentPanelState
    var showVideoFeedGuide by remember { mutableStateOf(false) }
    val shareSheetState = remember { mutableStateOf(false) }
    var shareSheetVisible by shareSheetState
    // Holds the WeChat channel returned by onShareOptionSelected ("wechat" or "moments"), or null.
    // ShareEventCollector receives the holder itself rather than its value.
    val pendingShareChannelState = remember { mutableStateOf<String?>(null) }
    var pendingShareChannel by pendingShareChannelState
    val scope = rememberCoroutineScope()
    val shareDescription = stringResource(R.string.news_share_video_description)

    // The effect is keyed on Unit, so the guide flag is checked once, when the screen first
    // composes. The overlay is closed through dismissGuide below, which also marks it shown.
    LaunchedEffect(Unit) {
        if (!isVideoGestureGuideShown(context)) {
            showVideoFeedGuide = true
        }
    }

    // pageCount never drops below 1, so the pager keeps one page while the list is empty.
    // initialPage is read only when the pager state is first created; later index changes do not
    // move the pager through this line.
    val pagerState = rememberPagerState(
        initialPage = state.currentIndex,
        pageCount = { state.videos.items.size.coerceAtLeast(1) },
    )

    // Diagnostics only. The effect re-runs whenever the view-model index, the pager's page or its
    // scroll flag changes. It logs when the two indices disagree, for example vm=3 pager=4 while a
    // swipe is settling.
    LaunchedEffect(state.currentIndex, pagerState.currentPage, pagerState.isScrollInProgress) {
        if (state.currentIndex != pagerState.currentPage) {
            AppLogger.i(
                FEED_PLAYER_LOG_TAG,
                "indexDrift vm=${state.currentIndex} pager=${pagerState.currentPage} scrolling=${pagerState.isScrollInProgress}",
            )
        }
    }

    // 当前应播放的 URL（vm 优先，打开的那条用 initialVideoUrl 兜底）
    val currentUrl = remember(state.currentIndex, state.videos.items, initialVideoUrl) {
        val currentVmUrl = state.videos.items.getOrNull(state.currentIndex)?.videoUrl
        // Example: with no items loaded yet, currentIndex 0 and initialIndex 0, the view model has
        // no URL, so initialVideoUrl is used. Once item 0 carries a non-blank URL, that URL wins.
        when {
            !currentVmUrl.isNullOrBlank() -> currentVmUrl
            // The fallback applies only to the item opened (initialIndex, the list index callers
            // hand in); any other index without a URL yields an empty string.
            state.currentIndex == initialIndex && initialVideoUrl.isNotBlank() -> initialVideoUrl
            else -> ""
        }
    }

    // Collects one-shot effects for as long as this view model instance is the key; a new view
    // model restarts collection.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect(VideoPlayerEffectCollector(context))
    }
    LaunchedEffect(Unit) {
        // Keyed on Unit, so share results are collected for the whole life of the screen. The
        // collector gets the pending-channel holder that selectShareOption fills in.
        WechatAuthManager.shareEvents.collect(ShareEventCollector(context, pendingShareChannelState))
    }
    // snapshotFlow emits each time the pager starts or stops scrolling. The effect restarts when
    // the panel opens or closes or when the current index changes. PagerSwitchCollector is
    // therefore rebuilt with the commentPanelOpen value and state snapshot of that moment.
    LaunchedEffect(pagerState, commentPanelOpen, state.currentIndex) {
        snapshotFlow { pagerState.isScrollInProgress }
            .collect(PagerSwitchCollector(commentPanelOpen, pagerState, state, viewModel))
    }

    // 首条未解析：黑屏 loading。
    if (currentUrl.isEmpty() && state.loading) {
        // Order matters: while the first item is still loading, this spinner is shown and the
        // function returns before the no-title message below can appear.
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color.White)
        }
        return
    }
    // No URL and not loading: only a plain message is shown, and the pager with its pool-backed
    // pages is not composed.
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
        // This is the height handed to each page for sizing: the 219 dp strip while the panel is
        // open, otherwise the screen height. Example: a 1080x1920 clip with the panel open is
        // sized 219 dp high and about 123 dp wide.
        val pagerHeightDp = if (commentPanelOpen) CommentPanelVideoHeight.value else screenHeightDp

        Column(modifier = Modifier.fillMaxSize()) {
        // With the panel open, the video area is a fixed strip below the top-bar insets, and the
        // panel takes the remaining column height. With the panel closed, the area takes the whole
        // column through weight.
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
            // Pages beyond the viewport are composed, pool.windowRadius before and after, so their
            // players can be acquired and warmed. With the panel open none are composed. Swiping
            // is locked while the panel or the gesture guide is showing.
            VerticalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize().clipToBounds().background(Color.Black),
                beyondViewportPageCount = if (commentPanelOpen) 0 else pool.windowRadius,
                userScrollEnabled = !commentPanelOpen && !showVideoFeedGuide,
            ) { page ->
                val pageUrl = state.videos.items.getOrNull(page)?.videoUrl
                // A page without its own URL borrows currentUrl, so the opened video can show
                // before the list fills in.
                val displayUrl = pageUrl?.takeIf { it.isNotBlank() } ?: currentUrl

                // Arguments are positional. In order they map to state, currentVideoUrl,
                // viewModel, currentPosition, playerPool, screenWidthDp, screenHeightDp,
                // runWithLoginCheck, isActionOverlayVisible, isShareSheetVisible and page. The
                // panel and share-sheet holders are passed as state objects so the page can flip
                // them.
                VerticalPagerItem(
                    state, displayUrl, viewModel, startPosition, pool, screenWidthDp, pagerHeightDp,
                    { action -> onRequireLogin(action) }, commentPanelState, shareSheetState, page,
                )
            }

        // 返回按钮
        if (!commentPanelOpen) {
            // The back button sits over the pager only while the panel is closed. The panel layout
            // has no back control over the strip.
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
            // Remembered so that CommentPanel gets the same lambda across recompositions; it only
            // clears the panel flag.
            val closePanel = remember { { commentPanelOpen = false } }
            // CommentPanel gets weight(1f) inside the outer Column, so it fills the height left
            // under the 219 dp video strip.
            CommentPanel(
                viewModel,
                state,
                closePanel,
                Modifier.fillMaxWidth().weight(1f),
            )
        }
        }

        if (showVideoFeedGuide) {
            // Marks the guide shown first, then hides the overlay. The LaunchedEffect above checks
            // isVideoGestureGuideShown before it shows the guide.
            val dismissGuide = remember(context) {
                {
                    markVideoGestureGuideShown(context)
                    showVideoFeedGuide = false
                }
            }
            VideoFeedGestureGuideOverlay(
                onGotIt = dismissGuide,
            )
        }

        if (shareSheetVisible) {
            val closeShareSheet = remember { { shareSheetVisible = false } }
            // Hides the sheet and runs the chosen option. The returned channel replaces
            // pendingShareChannel: a WeChat channel, or null for copy-link, browser, a blank share
            // URL or missing WeChat.
            val selectShareOption = remember(viewModel, context, state, scope, shareDescription) {
                { option: ShareOption ->
                    shareSheetVisible = false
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

/** Runs the chosen share option; returns the WeChat channel whose result event is awaited, or null. */
private fun onShareOptionSelected(
    viewModel: VideoPlayerViewModel,
    context: Context,
    state: VideoPlayerUiState,
    scope: CoroutineScope,
    @Suppress("UNUSED_PARAMETER") shareDescription: String,
    option: ShareOption,
): String? {
    // A throwaway holder. handleShareOption writes the channel into it synchronously, before it
    // launches the share coroutine. Reading the holder right after the call therefore sees
    // "wechat", "moments" or the initial empty string.
    val channel = mutableStateOf("")
    val currentVideoUrl = state.videos.items.getOrNull(state.currentIndex)?.videoUrl.orEmpty()
    // A fresh holder is passed for sheet visibility, so the sheet flag that handleShareOption
    // clears is not the screen's. selectShareOption has already cleared the screen's flag.
    handleShareOption(state, viewModel, context, scope, mutableStateOf(true), currentVideoUrl, channel, option)
    // ifBlank maps the untouched empty string to null.
    return channel.value.ifBlank { null }
}

private const val FEED_PLAYER_LOG_TAG = "FeedVodPlayerUI"

/**
 * Height of the video strip while the comment panel is open. It is also the sizing height passed
 * to pages in that layout.
 */
private val CommentPanelVideoHeight = 219.dp
private const val DOUBLE_TAP_HEART_SIZE_DP = 48
/**
 * Tint of the double-tap heart drawn at the tap point.
 */
private val DoubleTapHeartColor = Color(0xFFFF4D8D)

// This file holds part of the VideoPlayerScreen top-level declarations. It covers the
// per-page pager item that lays out a video page, its loading state, and the helpers
// that read and toggle overlay, guide and share-panel flags and handle share choices.
// Members used here but declared elsewhere:
//   calculateVideoDimensions(contentWidth: Int, contentHeight: Int, screenWidthDp: Float, screenHeightDp: Float): VideoDimensions
//   setShareChannel(state: MutableState<String>, channel: String)
//   VideoPlayerPage

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PagerScope.VerticalPagerItem(
    state: VideoPlayerUiState,
    currentVideoUrl: String,
    viewModel: VideoPlayerViewModel,
    currentPosition: Long,
    playerPool: FeedVodPlayerPool,
    screenWidthDp: Float,
    screenHeightDp: Float,
    runWithLoginCheck: (() -> Unit) -> Unit,
    isActionOverlayVisible: MutableState<Boolean>,
    isShareSheetVisible: MutableState<Boolean>,
    page: Int
) {
    // video is null while the list is shorter than the pager, for example on the single page of an
    // empty list. The dimension, cover and label code treat null as zero sizes and empty strings.
    val video = state.videos.items.getOrNull(page)
    val isCurrentPage = page == state.currentIndex
    // The current page plays currentVideoUrl, which the pager has already resolved with the
    // currentUrl fallback. Other pages ask the view model for their own URL.
    val playerUrl = if (isCurrentPage) currentVideoUrl else viewModel.getVideoUrl(page)
    // Only the current page gets the requested start position; neighbours get 0. VideoPlayerPage
    // still prefers a saved position from pool.progressStore over either value.
    val startPosition = if (page == state.currentIndex) {
        currentPosition
    } else {
        0L
    }
    // Read on every composition of the page, after VideoPlayerScreen has called pool.setCurrent. A
    // swipe therefore changes this value, and VideoPlayerPage re-runs its role effect.
    val playerRole = playerPool.roleFor(page)
    // Recomputed only when the item or the available area changes, for example when the panel
    // opens and the height drops to the strip height.
    val videoDimensions = remember(video, screenWidthDp, screenHeightDp) {
        calculateVideoDimensions(
            contentWidth = video?.width ?: 0,
            contentHeight = video?.height ?: 0,
            screenWidthDp = screenWidthDp,
            screenHeightDp = screenHeightDp
        )
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        when {
            // While the panel is open, non-current pages leave composition. Their VideoPlayerPage
            // is disposed and returns its player to the pool.
            isActionOverlayVisible.value && !isCurrentPage -> {
                // 浮层打开时，非当前页留空。
            }

            // A non-empty URL gets a player page. An empty URL falls through to the spinner until
            // the view model supplies one.
            playerUrl.isNotEmpty() -> {
                VideoPlayerPage(
                    pool = playerPool,
                    page = page,
                    role = playerRole,
                    videoUrl = playerUrl,
                    startPosition = startPosition,
                    videoItem = video,
                    isActive = isCurrentPage,
                    isCommentPanelVisible = isActionOverlayVisible.value,
                    videoDims = videoDimensions,
                    onCommentPanelClose = { setOverlayVisible(isActionOverlayVisible, false) },
                    onCommentClick = {
                        runWithLoginCheck {
                            // Comments are refreshed before the panel opens, and both steps happen
                            // only once runWithLoginCheck lets the action through.
                            viewModel.onEvent(VideoPlayerUiEvent.RefreshComments)
                            setOverlayVisible(isActionOverlayVisible, true)
                        }
                    },
                    onLikeClick = { runWithLoginCheck { viewModel.onEvent(VideoPlayerUiEvent.ToggleContentLike) } },
                    onFavoriteClick = { runWithLoginCheck { viewModel.onEvent(VideoPlayerUiEvent.ToggleFavorite) } },
                    onShareClick = { setSharePanelVisible(isShareSheetVisible, true) },
                    modifier = Modifier.fillMaxSize()
                )
            }

            else -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = Color.White)
                }
            }
        }
    }
}

/**
 * Thin accessors over the shared flags; each one reads or writes .value unchanged.
 */
private fun isOverlayVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setOverlayVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun isGestureGuideVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setGestureGuideVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun isSharePanelVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSharePanelVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/**
 * Hides the guide and then marks it shown, the reverse of dismissGuide's order in
 * VideoPlayerScreen; both steps always run.
 */
private fun dismissGestureGuide(
    context: Context,
    isGestureGuideVisible: MutableState<Boolean>
) {
    setGestureGuideVisible(isGestureGuideVisible, false)
    markVideoGestureGuideShown(context)
}

/**
 * First the sheet closes. A blank share URL ends with a toast and no Share event. Otherwise the
 * Share event is sent before the WeChat install check, so it is sent even when WeChat is missing.
 * WeChat options record the channel synchronously and launch the card share, while copy-link and
 * browser act on shareUrl at once.
 */
private fun handleShareOption(
    state: VideoPlayerUiState,
    viewModel: VideoPlayerViewModel,
    context: Context,
    coroutineScope: CoroutineScope,
    isShareSheetVisible: MutableState<Boolean>,
    currentVideoUrl: String,
    shareChannel: MutableState<String>,
    option: ShareOption
) {
    setSharePanelVisible(isShareSheetVisible, false)
    val shareUrl = viewModel.currentShareUrl()
    if (shareUrl.isBlank()) {
        AppToast.makeText(
            context,
            context.getString(R.string.video_player_share_link_unavailable),
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    viewModel.onEvent(VideoPlayerUiEvent.Share)
    val video = state.videos.items.getOrNull(state.currentIndex)
    when (option.type) {
        ShareType.WECHAT,
        ShareType.MOMENTS -> {
            if (!WechatAuthManager.isWechatInstalled(context)) {
                AppToast.makeText(
                    context,
                    context.getString(R.string.news_share_wechat_not_installed),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // Written before the coroutine starts, so onShareOptionSelected can read it as soon as
            // this function returns.
            shareChannel.value = if (option.type == ShareType.WECHAT) "wechat" else "moments"
            val scene = if (option.type == ShareType.WECHAT) {
                WechatShareScene.Session
            } else {
                WechatShareScene.Timeline
            }
            // A blank title falls back to the no-title string, and a blank cover is sent as null.
            val title = video?.title?.takeIf { it.isNotBlank() }
                ?: context.getString(R.string.news_detail_no_title)
            val coverUrl = video?.coverImage?.takeIf { it.isNotBlank() }
            // The card is sent in the screen's coroutine scope. Its link is currentVideoUrl, and
            // shareToWeChatCard checks shareUrl only for blankness.
            coroutineScope.launch {
                shareToWeChatCard(
                    context = context,
                    title = title,
                    pageUrl = currentVideoUrl,
                    shareUrl = shareUrl,
                    scene = scene,
                    coverUrl = coverUrl,
                    shareChannel = shareChannel
                )
            }
        }

        // Copy-link and browser use shareUrl directly and leave shareChannel empty, so no WeChat
        // result is awaited for them.
        ShareType.COPY_LINK -> ShareUtils.copyToClipboard(context, shareUrl)
        ShareType.BROWSER -> ShareUtils.openInBrowser(context, shareUrl)
    }
}

/**
 * Runs inside the coroutine launched by handleShareOption. Blank URLs raise IllegalStateException
 * carrying the share-failed text, and nothing in this function catches it.
 */
private suspend fun shareToWeChatCard(
    context: Context,
    title: String,
    pageUrl: String,
    shareUrl: String,
    scene: WechatShareScene,
    coverUrl: String?,
    shareChannel: MutableState<String>
) {
    // The application context is used for strings and the failure toast; the share call itself
    // gets the original context.
    val appContext = context.applicationContext
    if (pageUrl.isBlank() || shareUrl.isBlank()) {
        throw IllegalStateException(appContext.getString(R.string.news_share_failed))
    }
    // The card links to pageUrl. A share that cannot be started is reported with a toast; its
    // result otherwise arrives through WechatAuthManager.shareEvents.
    val started = WechatAuthManager.shareWebPage(
        context = context,
        title = title,
        description = appContext.getString(R.string.video_player_share_desc),
        url = pageUrl,
        scene = scene,
        thumbnailUrl = coverUrl,
        overlayPlayButton = true,
    )
    // A share that never started clears the channel, so no result is awaited for it, and then
    // shows the launch-failed toast.
    if (!started) {
        shareChannel.value = ""
        AppToast.makeText(appContext, appContext.getString(R.string.news_share_launch_failed), Toast.LENGTH_SHORT).show()
    }
}

private fun currentShareChannel(shareChannel: MutableState<String>): String {
    return shareChannel.value
}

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
    // Lifecycle owner of the hosting screen, observed below to pause the active page when the app
    // stops.
    val owner = LocalLifecycleOwner.current
    
    // Local UI state
    var isPaused by remember { mutableStateOf(false) }
    // Playback position in milliseconds. Progress events, slider drags and the start of a seek
    // write it. It is the slider value and is saved to pool.progressStore when the page turns WARM
    // or COLD.
    var currentProgressMs by remember { mutableFloatStateOf(0f) }
    var durationMs by remember { mutableFloatStateOf(0f) }
    // Starts visible and is hidden by the auto-hide effect; taps and the centre button show it
    // again.
    var isProgressBarVisible by remember { mutableStateOf(true) }
    var isUserDraggingProgress by remember { mutableStateOf(false) }

    // These two have no keys, so they survive role switches. The LaunchedEffect on videoUrl below
    // resets them for a new URL.
    var hasStartedPlaying by remember { mutableStateOf(false) }
    var hasEnded by remember { mutableStateOf(false) }

    // Per-video playback state, recreated when page or URL changes
    var hotPlaybackArmed by remember(videoUrl, page) { mutableStateOf(false) }
    // Per-video flags keyed on page and URL. hotPlaybackArmed marks that HOT playback has been
    // started or resumed, so later role-effect runs only pause or resume. holdPlaybackPosition
    // marks a video paused mid-way when its page turned WARM, so the next HOT run resumes it
    // rather than restarting. pendingSeekMs waits for the first I-frame.
    var hasReceivedFirstFrame by remember(page, videoUrl) { mutableStateOf(false) }
    var holdPlaybackPosition by remember(page, videoUrl) { mutableStateOf(false) }
    var pendingSeekMs by remember(page, videoUrl) { mutableStateOf(0L) }

    // Heart animation state
    var heartCount by remember { mutableIntStateOf(0) }
    // Tap position for the heart, in the coordinates of the gesture box.
    var heartPos by remember { mutableStateOf(Offset.Zero) }

    // ForceUpdate 包装：每次赋新实例都会触发 recomposition
    var buffering by remember { mutableStateOf(ForceUpdate(true)) }
    var toastMsg by remember { mutableIntStateOf(2007) }

    // Reset per-video playback state when the video URL changes
    LaunchedEffect(videoUrl) {
        // This also runs on first composition, where it only repeats the initial values. On a URL
        // change it clears the unkeyed flags as well.
        hasStartedPlaying = false
        hasEnded = false
        hotPlaybackArmed = false
        hasReceivedFirstFrame = false
        holdPlaybackPosition = false
        pendingSeekMs = 0L
    }
    
    // Cover stays visible until the first frame arrives; COLD pages always show it
    val coverImage = videoItem?.coverImage ?: ""
    // Examples: a WARM page before its first frame shows the cover, and a HOT page hides it once
    // the first I-frame arrives. A COLD page shows the cover whatever happened before, and an item
    // without a cover never shows one.
    val showCover =
        coverImage.isNotEmpty() && (role == FeedRole.COLD || !hasReceivedFirstFrame)

    // Reading the pool's generation subscribes this page to it, and a new generation re-acquires
    // the player below.
    val generation by pool.generation

    // Acquire player from pool
    val player: TXVodPlayer? =
        remember(role == FeedRole.COLD, page, videoUrl, generation) {
            // The remember key is whether the role is COLD, not the role itself, so a HOT to WARM
            // swap keeps the same player. Turning COLD yields null, and the release effect below
            // then returns the old player to the pool.
            if (role == FeedRole.COLD) null else pool.acquire(page, videoUrl)
        }

    // Log player acquisition per page/role
    LaunchedEffect(page, role, isActive, player, generation, videoUrl) {
        // COLD pages hold no player, so they are not logged.
        if (role == FeedRole.COLD) return@LaunchedEffect
        if (player != null) {
            if (role == FeedRole.HOT || isActive) {
                AppLogger.i(
                    "FeedVodPlayerUI",
                    "page=$page role=$role isActive=$isActive player=ok gen=$generation"
                )
            }
        } else {
            // A null player on a HOT or WARM page is logged as a warning, along with whether the
            // URL was blank.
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
        // Runs when the player instance changes or the page leaves composition, and hands the old
        // instance back to the pool for this page. A null player releases nothing.
        onDispose {
            player?.let {
                pool.release(page, it)
            }
        }
    }

    // Pause when app is backgrounded
    DisposableEffect(owner, isActive) {
        // The observer is re-registered when the owner or isActive changes. Only the active page
        // pauses on ON_STOP. Nothing here resumes on ON_START, so playback stays paused until the
        // viewer taps.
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
        // Render mode for setRenderMode: 0 for landscape content under the open panel, 1
        // otherwise.
        val renderMode = if (isLandscape) 0 else 1

        Box(
            modifier = Modifier.fillMaxSize().clipToBounds(),
            contentAlignment = Alignment.TopStart
        ) {
            // 视频画面：预热 player 绑定 surface，即使非 active 也保持复用
            if (player != null) {
                // The view is created once. The update block binds the player to it and applies
                // the current render mode, and it runs again when recomposition brings new values.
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
                // A listener is installed once per player instance, and its callbacks write this
                // page's state.
                if (player == null) return@LaunchedEffect
                // The object captures the delegated state properties rather than copies, so each
                // callback reads current values such as pendingSeekMs and activeRole.
                player.setVodListener(object : ITXVodPlayListener {
                    override fun onPlayEvent(txVodPlayer: TXVodPlayer?, event: Int, param: Bundle?) {
                        when (event) {
                            TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> {
                                hasReceivedFirstFrame = true
                                // Applies a waiting seek once, converting milliseconds to seconds:
                                // 30000 ms seeks to 30.0 s, and the pending value is then cleared.
                                if (pendingSeekMs > 0L) {
                                    txVodPlayer?.seek(pendingSeekMs / 1000f)
                                    pendingSeekMs = 0L
                                }
                            }

                            TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                                // Playback has begun, so a new wrapper holding true is written.
                                buffering = ForceUpdate(true)
                            }

                            TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                                val progressMs = param?.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) ?: 0
                                val totalMs = param?.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS) ?: 0
                                currentProgressMs = progressMs.toFloat()
                                // A zero duration is skipped, so an early progress event does not
                                // collapse the slider range to 0..0.
                                if (totalMs > 0) {
                                    durationMs = totalMs.toFloat()
                                }
                                // Progress is persisted only while HOT. activeRole is read instead
                                // of role because this listener lives as long as the player and
                                // would otherwise keep the role it was created with.
                                if (activeRole == FeedRole.HOT) {
                                    pool.progressStore.save(page, progressMs.toLong())
                                }
                            }

                            TXLiveConstants.PLAY_EVT_PLAY_END -> {
                                // hasStartedPlaying is cleared along with the end flag, so the
                                // next HOT run takes the fresh-start branch, where an ended video
                                // restarts from 0.
                                hasEnded = true
                                hasStartedPlaying = false
                            }

                            else -> {
                                // Only negative codes are stored; other unhandled events are
                                // ignored.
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
                // Updated first, so the player listener sees the new role before any play call
                // below.
                activeRole = role
                if (role == FeedRole.COLD) {
                    // Entering COLD saves the position, if there is one, and resets the per-video
                    // flags. The next HOT or WARM run then starts a fresh play that seeks to the
                    // saved position.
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
                // When acquire returned null on a HOT or WARM page, nothing is played and the
                // flags stay as they are.
                if (player == null) return@LaunchedEffect
                when (role) {
                    // The HOT branch checks four cases in order. First a video held mid-way by
                    // WARM, then a WARM preload that reached its first frame, then an already
                    // armed HOT page re-run because isPaused changed, and otherwise a fresh start.
                    FeedRole.HOT -> {
                        player.setMute(false)
                        player.setLoop(true)
                        // The page came back from WARM after being paused mid-way, so it resumes
                        // from the held position without restarting.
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
                            // The page was preloaded as WARM and its first frame arrived but it
                            // was never held, so the preload simply resumes.
                            AppLogger.i("FeedVodPlayerUI", "page=$page HOT resume fromWARM paused=$isPaused")
                            hotPlaybackArmed = true
                            pendingSeekMs = 0L
                            if (isPaused) player.pause() else player.resume()
                        } else if (hotPlaybackArmed && !hasEnded) {
                            // The page is already playing as HOT, so this run came from a pause
                            // toggle and only pauses or resumes.
                            if (isPaused) player.pause() else player.resume()
                        } else {
                            // Start from saved progress, then startPosition, unless the video has ended
                            val savedMs = pool.progressStore.get(page)
                            // Example: saved 15000 ms and startPosition 4000 picks 15000; nothing
                            // saved picks 4000; an ended video picks 0. The chosen value waits in
                            // pendingSeekMs until the first I-frame, and the shown progress jumps
                            // to it right away.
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
                                currentProgressMs = seekMs.toFloat()
                            }
                            // Stops any earlier session on this player before the URL is started
                            // again.
                            player.stopPlay(false)
                            player.startVodPlay(videoUrl)
                            hasStartedPlaying = true
                            hasEnded = false
                            hotPlaybackArmed = true
                            holdPlaybackPosition = false
                            // A start made while the viewer has paused is paused straight away.
                            if (isPaused) {
                                player.pause()
                            }
                        }
                    }

                    FeedRole.WARM -> {
                        // Turning WARM saves the current position and disarms HOT, so the next HOT
                        // run checks the hold and preload cases again; the player is also muted.
                        if (currentProgressMs > 0f) {
                            pool.progressStore.save(page, currentProgressMs.toLong())
                        }
                        hotPlaybackArmed = false
                        player.setMute(true)
                        // If the video is mid-playback, the position is kept and the player
                        // paused. Otherwise, when it never started or has ended, it starts muted
                        // from the saved position, or from 0 after the end.
                        if (hasStartedPlaying && !hasEnded) {
                            holdPlaybackPosition = true
                            pendingSeekMs = 0L
                            player.pause()
                        } else {
                            val savedMs = pool.progressStore.get(page)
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
                // Any key change cancels the running delay and restarts the effect. The bar
                // therefore hides 2000 ms after the last pause toggle, panel close or activation,
                // but only while playing.
                if (!isPaused && !isCommentPanelVisible && !isUserDraggingProgress && isActive) {
                    delay(2000L)
                    isProgressBarVisible = false
                }
            }

            // 封面图：始终在播放器视图之上渲染
            if (showCover) {
                // Example: a 16:9 clip with the panel closed has isFullscreen false and
                // isLandscape false, so its cover is fitted and centred. Portrait clips, and
                // landscape ones under the panel, are cropped to fill.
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
                            // The pointerInput keys restart the detector when the pause state, the
                            // panel or the item changes, so the tap handlers read fresh values.
                            detectTapGestures(
                                onTap = {
                                    if (isCommentPanelVisible) {
                                        // While the panel is open, a tap on the video closes it
                                        // instead of toggling playback.
                                        onCommentPanelClose()
                                    } else {
                                        // Toggling isPaused re-runs the role effect, whose armed
                                        // HOT branch then pauses or resumes the player.
                                        isPaused = !isPaused
                                        isProgressBarVisible = true
                                    }
                                },
                                onDoubleTap = { offset ->
                                    heartPos = offset
                                    heartCount += 1
                                    if (videoItem?.isLiked != true) {
                                        // Only an unliked video gets a like, so a double tap never
                                        // unlikes; the heart plays either way.
                                        onLikeClick()
                                    }
                                },
                            )
                        }
            )

            // Comment panel 打开时，视频区域加半透明遮罩
            if (isCommentPanelVisible) {
                // Dims the video strip under the open panel.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.3f))
                )
            }

            // 双击点赞爱心动画
            if (heartCount > 0) {
                // Shown while heartCount is positive. When its animation ends the overlay resets
                // the count to 0, which removes it. A double tap during the animation raises the
                // count and restarts the animation.
                DoubleTapHeartOverlay(
                    heartCount,
                    heartPos,
                    { heartCount = 0 },
                )
            }
        }

        // 中间播放指示按钮
        if (isPaused && !isCommentPanelVisible && buffering.value) {
            // Shown only when the page is paused, the panel is closed and the buffering wrapper
            // holds true. The button clears the pause and shows the progress bar.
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
            // A zero count shows a text label instead of a number: likeCount 0 shows the like
            // string, while 12 shows "12". A missing item also shows the label.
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

            // Author and title hide while paused, because showText is !isPaused, which leaves only
            // the gradient under the control bar.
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

                // The bar shows while the auto-hide flag is set, while paused, or while dragging.
                // It fades and slides in from, and out to, its own height over 200 ms. The slider
                // inside moves only the local position while dragging. The seek and save happen on
                // release, e.g. releasing at 45000 ms seeks to 45.0 s and stores 45000.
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

/**
 * Named accessors over Compose state; each returns or assigns the value unchanged, with no other
 * effect.
 */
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
    // Records whether this observer set the pause. With the holder false, ON_STOP records true and
    // sets the holder, and the next ON_START clears both. With the holder already true, ON_STOP
    // records false, so ON_START leaves it true.
    var pausedByLifecycleHere = false
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                if (pauseOnStop) {
                    pausedByLifecycleHere = !pausedByLifecycle.isPausedByLifecycle()
                    pausedByLifecycle.setPausedByLifecycle(true)
                }
            }

            Lifecycle.Event.ON_START -> {
                if (pauseOnStop && pausedByLifecycleHere) {
                    pausedByLifecycleHere = false
                    pausedByLifecycle.setPausedByLifecycle(false)
                }
            }

            else -> Unit
        }
    }
    owner.lifecycle.addObserver(observer)
    // The observer is removed when the effect is disposed, so it no longer writes to the holder
    // afterwards.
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
        // The bar's max comes from bufferedProgress. The seek lambda is remembered per player,
        // pool and index and goes through handleSeek.
        VideoProgressBar2(
            progress = currentProgress.readProgress(),
            max = bufferedProgress.readBufferedProgress(),
            onSeek = remember(player, pool, videoIndex) {
                { progress: Float -> player.handleSeek(pool, videoIndex, currentProgress, progress) }
            },
            modifier = Modifier.fillMaxWidth(),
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
    // A null player still updates the shown position and the store. Example: 8000 ms seeks to 8.0
    // s and saves 8000. Seeking to 0 clears the stored position instead, so the page later starts
    // from 0.
    this?.seek(progressMs / 1000f)
    currentProgress.floatValue = progressMs
    if (progressMs > 0f) {
        pool.progressStore.save(videoIndex, progressMs.toLong())
    } else {
        pool.progressStore.clear(videoIndex)
    }
}


// Heart that pops up where the viewer double-taps; it scales and fades, then reports back.
@Composable
private fun DoubleTapHeartOverlay(trigger: Int, position: Offset, onFinished: () -> Unit) {
    val density = LocalDensity.current
    // Heart size in pixels, used for centring: at density 3 the 48 dp icon is 144 px.
    val sizePx = with(density) { 48.dp.toPx() }
    // The heart starts small and invisible, and both values are snapped back at the start of each
    // run.
    val scale = remember { Animatable(0.2f) }
    val alpha = remember { Animatable(0f) }

    // The sequence for each trigger runs as follows. The heart fades in while growing from 0.2 to
    // 1.2 with default specs, settles to 1.0 with a non-bouncy spring, holds for 150 ms, then
    // fades out while growing to 1.3, and finally reports back. A new trigger cancels the run and
    // starts over.
    LaunchedEffect(trigger) {
        scale.snapTo(0.2f)
        alpha.snapTo(0f)
        coroutineScope {
            launch { alpha.animateTo(1f) }
            launch { scale.animateTo(1.2f) }
        }
        scale.animateTo(
            targetValue = 1f,
            animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMedium),
        )
        delay(150)
        coroutineScope {
            launch { alpha.animateTo(0f) }
            launch { scale.animateTo(1.3f) }
        }
        onFinished()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        val halfPx = sizePx / 2f
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            modifier = Modifier
                .offset {
                    // The top-left corner is the tap point minus half the size, which centres the
                    // heart on the tap. A tap at (300, 500) with a 72 px half size gives (228,
                    // 428).
                    IntOffset(
                        x = (position.x - halfPx).roundToInt(),
                        y = (position.y - halfPx).roundToInt(),
                    )
                }
                .size(48.dp)
                .graphicsLayer {
                    // Scale and alpha are read in the layer block, so animation frames redraw
                    // without recomposing the icon.
                    scaleX = scale.value
                    scaleY = scale.value
                    this.alpha = alpha.value
                },
            tint = DoubleTapHeartColor,
        )
    }
}

@Composable
internal fun ActionButton(
    icon: @Composable () -> Unit,
    count: String,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    // The whole column, icon and count together, is the click target; enabled false turns the
    // click off.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick)
    ) {
        Box(
            modifier = Modifier.size(32.dp),
            contentAlignment = Alignment.Center
        ) {
            icon()
        }

        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
        Text(
            text = count,
            color = Color.White,
            style = BilliardTheme.typography.caption.asSingleLine().copy(
                shadow = Shadow(
                    color = Color(0x4C000000),
                    offset = Offset(2f, 2f),
                    blurRadius = 7f
                )
            )
        )
    }
}

@Composable
internal fun BottomInfoSection(
    authorName: String,
    title: String,
    modifier: Modifier = Modifier,
    showText: Boolean = true
) {
    val gradientHeight = 120.dp

    // The gradient and the 120 dp minimum height stay in place even when showText is false, so
    // hiding the text does not shrink the section below that height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black.copy(alpha = 0.6f),
                        Color.Black
                    )
                )
            )
            .padding(bottom = BilliardTheme.dimens.spacingMedium)
            .heightIn(min = gradientHeight),
        contentAlignment = Alignment.TopStart
    ) {
        if (showText) {
            Column(
                modifier = Modifier
                    .padding(
                        start = BilliardTheme.dimens.spacingMedium,
                        end = BilliardTheme.dimens.spacingMedium
                    )
                    .align(Alignment.BottomStart),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "@$authorName",
                    color = Color.White,
                    style = BilliardTheme.typography.subtitle700.asSingleLine()
                )

                Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
                Text(
                    text = title,
                    color = Color.White,
                    maxLines = 2,
                    style = BilliardTheme.typography.body1
                )

                Spacer(modifier = Modifier.height(34.dp))
            }
        }
    }
}

@Composable
private fun CommentPanel(
    model: VideoPlayerViewModel,
    state: VideoPlayerUiState,
    onDismissPanel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One requester is shared with the input bar, so reply actions can focus the field.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Local long-press target that opens the action popup below. It is separate from the view
    // model's state.replyTarget, which drives the input placeholder.
    val replyTargetState = remember { mutableStateOf<NewsCommentUiItem?>(null) }
    var replyTarget by replyTargetState
    val commentListState = rememberLazyListState()
    val inputFocusedState = remember { mutableStateOf(false) }
    var inputFocused by inputFocusedState
    // This lambda is passed to commentPanelContent as onReachInputBar, so inputFocused follows
    // whether the list reaches the input bar. That value then turns on the bar's top shadow.
    val onInputFocusChanged = remember { { f: Boolean -> inputFocused = f } }
    val density = LocalDensity.current
    // Distance in pixels within which rows count as reaching the input bar.
    val inputBarApproachPx = with(density) { BilliardTheme.dimens.spacingSmall.roundToPx() }
    LaunchedEffect(
        state.pendingScrollCommentsToTop,
        state.commentsPaging.isRefreshing,
        state.commentsPaging.isInitialLoading,
        state.comments.size,
    ) {
        // The effect waits out refreshes and initial loads, then scrolls only if rows exist. Past
        // those checks the request is always consumed, so an empty list does not keep it pending.
        if (!state.pendingScrollCommentsToTop) return@LaunchedEffect
        if (state.commentsPaging.isRefreshing || state.commentsPaging.isInitialLoading) return@LaunchedEffect
        if (state.comments.isNotEmpty() && commentListState.layoutInfo.totalItemsCount > 0) {
            commentListState.scrollToItem(0)
        }
        model.onEvent(VideoPlayerUiEvent.ConsumeScrollCommentsToTop)
    }
    Surface(
        modifier = modifier,
        color = Color.White,
        shadowElevation = 8.dp,
    ) {
        commentPanelContent(
            state,
            keyboardController,
            focusRequester,
            model,
            onDismissPanel,
            commentListState,
            inputBarApproachPx,
            onInputFocusChanged,
            replyTargetState,
            inputFocusedState,
        )
    }
    replyTarget?.let { targetComment ->
        val repliesActionText = stringResource(com.brivirio.billiard.core.ui.R.string.data_replies)
        val deleteActionText = stringResource(com.brivirio.billiard.core.ui.R.string.data_delete)
        val currentUserId = model.currentUserId()
        // A blank current user id never matches, so no delete action is offered in that case.
        val isOwnComment = currentUserId.isNotBlank() && targetComment.userId == currentUserId
        // Labels appear in popup order: index 0 is replies, and index 1 exists only for the
        // viewer's own comment and is delete.
        val actions = remember(isOwnComment, repliesActionText, deleteActionText) {
            buildList {
                add(repliesActionText)
                if (isOwnComment) add(deleteActionText)
            }
        }
        // Dismissing clears the local target, which removes the popup.
        CommentLongPressPopUpWindow(
            onDismiss = { replyTarget = null },
            titleTab = actions,
            onItemClick = { index ->
                handleCommentItemClick(
                    actions,
                    index,
                    targetComment,
                    model,
                    replyTargetState,
                    focusRequester,
                    keyboardController,
                    repliesActionText,
                    deleteActionText,
                )
            },
        )
    }
}

/**
 * Keeps the input order of top-level comments and attaches replies by parentId. Example: [A, B
 * with parent A, C with parent X], where X is not top-level, gives one group A with [B], and C is
 * not shown.
 */
private fun groupComments(comments: List<NewsCommentUiItem>): List<CommentGroup> {
    val topLevel = comments.filter { it.source.parentId == null }
    val repliesByParent = comments
        .filter { it.source.parentId != null }
        .groupBy { it.source.parentId!! }
    return topLevel.map { parent ->
        CommentGroup(parent, repliesByParent[parent.id] ?: emptyList())
    }
}

internal fun focusCommentInput(
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
) {
    // requestFocus needs the requester to be attached to a composed text field. The keyboard call
    // is skipped when no controller is available.
    focusRequester.requestFocus()
    keyboardController?.show()
}

/**
 * True when the last visible comment is within [proximityPx] of the list’s end edge (e.g. bottom for vertical lists),
 * i.e. rows are about to reach at-or-below the input bar.
 */
fun commentsReachInputBar(
    viewportEndOffset: Int,
    itemBottoms: List<Int>,
    proximityPx: Int,
): Boolean {
    if (viewportEndOffset <= 0) return false
    if (itemBottoms.isEmpty()) return false
    // Example: viewport end 1000, visible bottoms [300, 980] and proximity 24 give 980 + 24 =
    // 1004, which is at least 1000, so the result is true. With proximity 10 the sum is 990 and
    // the result is false.
    val maxBottom = itemBottoms.max()
    return maxBottom + proximityPx >= viewportEndOffset
}

// Content of the comment panel: the header, the comment list or its placeholders, and the input bar.
// Members used here but declared elsewhere in this file:
//   private fun groupComments(comments: List<NewsCommentUiItem>): List<CommentGroup>
//   fun commentsReachInputBar(viewportEndOffset: Int, itemBottoms: List<Int>, proximityPx: Int): Boolean
//   private fun isInputFocused(state: MutableState<Boolean>): Boolean
//   fun focusCommentInput(requester: FocusRequester, controller: SoftwareKeyboardController?)
//   fun VideoCommentInputBar(draft: String, placeholder: String, submitting: Boolean, requester: FocusRequester, inputFocused: Boolean, onDraftChange: (String) -> Unit, onSubmit: () -> Unit)
//   fun updateReplyTarget(state: MutableState<NewsCommentUiItem?>, item: NewsCommentUiItem?)
@Composable
private fun commentPanelContent(
    state: VideoPlayerUiState,
    controller: SoftwareKeyboardController?,
    requester: FocusRequester,
    model: VideoPlayerViewModel,
    onClose: () -> Unit,
    listState: LazyListState,
    proximityPx: Int,
    onReachInputBar: (Boolean) -> Unit,
    replyTargetState: MutableState<NewsCommentUiItem?>,
    inputFocusedState: MutableState<Boolean>,
) {
    // The view model's reply target only sets the placeholder; the panel's long-press target lives
    // in replyTargetState.
    val replyTarget = state.replyTarget
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxSize(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = BilliardTheme.dimens.offset10,
                    bottom = BilliardTheme.dimens.spacingSmall8,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // A 36 by 4 dp grey handle at the top of the panel; it has no gesture attached.
            Box(
                modifier = Modifier
                    .width(36.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
                    .background(Color(0xFFD0D0D0)),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = 0.dp)
                .padding(bottom = BilliardTheme.dimens.spacingLarge),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title is followed by the current item's comment count, or 0 when the item is
            // missing.
            Text(
                text = stringResource(R.string.video_player_comment_title) +
                    " " + (state.videos.items.getOrNull(state.currentIndex)?.commentCount ?: 0),
                style = BilliardTheme.typography.titleModule.asSingleLine(),
                color = Color(0xFF1A1A1A),
            )
            Icon(
                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_delete),
                contentDescription = "关闭",
                modifier = Modifier
                    .size(24.dp)
                    .clickable(onClick = onClose),
                tint = Color(0xFF292D32)
            )
        }

        HorizontalDivider(
            modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingLarge),
            thickness = 0.5.dp,
            color = Color(0xFFF0F0F0),
        )

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // Placeholders win only when there are no comments. A loading or failed first page
            // with rows already present still shows the list.
            val commentsRefreshing = state.commentsInitialLoading && state.comments.isEmpty()
            val commentsEmpty = state.commentsEmptySuccess

            when {
                commentsRefreshing -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = BilliardTheme.colors.primary,
                        )
                    }
                }

                // Retry sends RetryInitialComments; the view model decides what reloads.
                state.commentsInitialError != null && state.comments.isEmpty() -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.video_player_comment_loading),
                            style = BilliardTheme.typography.body1,
                            color = Color(0xFF999999),
                        )
                        TextButton(
                            onClick = { model.onEvent(VideoPlayerUiEvent.RetryInitialComments) },
                            content = {
                                Text(
                                    text = stringResource(R.string.common_retry),
                                )
                            },
                        )
                    }
                }

                commentsEmpty -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.news_empty_comment_tip),
                            style = BilliardTheme.typography.body1,
                            color = Color(0xFF999999),
                        )
                    }
                }

                else -> {
                    // Regrouped only when the comment list instance changes.
                    val groups = remember(state.comments) { groupComments(state.comments) }
                    // Layout info is read during composition, so this block recomposes as the list
                    // scrolls and the reach flag follows.
                    val layoutInfo = listState.layoutInfo
                    val reachInputBar = if (groups.isEmpty()) false else {
                        commentsReachInputBar(
                            viewportEndOffset = layoutInfo.viewportEndOffset,
                            itemBottoms = layoutInfo.visibleItemsInfo.map { it.offset + it.size },
                            proximityPx = proximityPx,
                        )
                    }
                    // The flag is pushed after each successful composition. The DisposableEffect
                    // resets it to false when this branch leaves composition, for example when a
                    // placeholder replaces the list.
                    SideEffect {
                        onReachInputBar(reachInputBar)
                    }
                    DisposableEffect(onReachInputBar) {
                        onDispose { onReachInputBar(false) }
                    }
                    // Asks for more comments near the list's end with threshold 5 and contentId as
                    // the request key. It is disabled while refreshing or while a scroll-to-top is
                    // pending.
                    PagedLazyListLoadMoreEffect(
                        listState = listState,
                        onLoadMore = { model.onEvent(VideoPlayerUiEvent.LoadMoreComments) },
                        requestKey = state.contentId,
                        enabled = !state.commentsPaging.isRefreshing && !state.pendingScrollCommentsToTop,
                        threshold = 5,
                    )

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                    ) {
                        // Parent ids as keys keep rows stable when comments are added or deleted.
                        items(
                            count = groups.size,
                            key = { index -> groups[index].parent.id },
                            contentType = { "comment_group" },
                        ) { index ->
                            commentGroupItem(
                                groups = groups,
                                index = index,
                                state = state,
                                model = model,
                                controller = controller,
                                requester = requester,
                                replyTargetState = replyTargetState,
                            )
                        }
                    }
                }
            }
        }

        // The placeholder names the view-model reply target when one is set, and the top shadow
        // follows the reach flag from the list.
        VideoCommentInputBar(
            text = state.commentDraft,
            placeholder = replyTarget?.let {
                stringResource(R.string.news_reply_to, it.nickname)
            } ?: stringResource(R.string.news_input_video_placeholder),
            isSubmitting = state.commentSubmitting,
            onTextChange = { model.onEvent(VideoPlayerUiEvent.UpdateCommentDraft(it)) },
            onSend = { model.onEvent(VideoPlayerUiEvent.SubmitComment) },
            focusRequester = requester,
            showTopShadow = isInputFocused(inputFocusedState),
        )
    }
}

private fun isInputFocused(state: MutableState<Boolean>): Boolean = state.value

private fun updateReplyTarget(state: MutableState<NewsCommentUiItem?>, item: NewsCommentUiItem?) {
    state.value = item
}

private fun handleCommentItemClick(
    list: List<String>,
    index: Int,
    item: NewsCommentUiItem,
    model: VideoPlayerViewModel,
    replyTargetState: MutableState<NewsCommentUiItem?>,
    requester: FocusRequester,
    controller: SoftwareKeyboardController?,
    replyLabel: String,
    deleteLabel: String,
) {
    // An index outside the labels does nothing. Otherwise the popup closes first, because the
    // local target is cleared.
    val label = list.getOrNull(index) ?: return
    updateReplyTarget(replyTargetState, null)
    // Labels are matched by text, so if the two strings were equal the reply branch would win.
    when (label) {
        replyLabel -> {
            // Reply makes the comment the view model's target and focuses the input, the same as
            // the row's own reply label.
            model.onEvent(VideoPlayerUiEvent.SetReplyTarget(item))
            focusCommentInput(requester, controller)
        }

        deleteLabel -> {
            model.onEvent(VideoPlayerUiEvent.DeleteComment(item.id))
        }
    }
}

@Composable
private fun commentGroupItem(
    groups: List<CommentGroup>,
    index: Int,
    state: VideoPlayerUiState,
    model: VideoPlayerViewModel,
    controller: SoftwareKeyboardController?,
    requester: FocusRequester,
    replyTargetState: MutableState<NewsCommentUiItem?>,
) {
    // Renders the parent and then every reply as a flat list, each in its own key block.
    val group = groups[index]
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF8F8F8)),
    ) {
        // A long press makes the comment the local reply target, which opens the action popup of
        // CommentPanel; reply sets the view model's target and focuses the input.
        val rowOf: @Composable (NewsCommentUiItem, Boolean) -> Unit = { comment, isReply ->
            val onLike = { model.onEvent(VideoPlayerUiEvent.ToggleCommentLike(comment.id)) }
            val onReply = {
                updateReplyTarget(replyTargetState, null)
                model.onEvent(VideoPlayerUiEvent.SetReplyTarget(comment))
                focusCommentInput(requester, controller)
            }
            val onLongClick = { updateReplyTarget(replyTargetState, comment) }
            if (isReply) VideoReplyRow(comment, onLike, onReply, onLongClick)
            else VideoCommentRow(comment, onLike, onReply, onLongClick)
        }
        // Keying by comment id keeps each row's remembered state with its comment when replies
        // shift.
        key(group.parent.id) { rowOf(group.parent, false) }
        group.replies.forEach { reply -> key(reply.id) { rowOf(reply, true) } }
        // A divider separates groups; the last group has none.
        if (index < groups.lastIndex) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 76.dp, end = BilliardTheme.dimens.spacingLarge),
                thickness = 1.dp,
                color = Color(0xFFF2F2F2),
            )
        }
    }
}

// Draws a comment with its replies and the expand, load-more and collapse controls.
@Composable
internal fun CommentItemWithReplies(
    group: CommentGroup,
    isExpanded: Boolean,
    isLoadingReplies: Boolean,
    hasMoreReplies: Boolean,
    onExpandReplies: () -> Unit,
    onLoadMoreReplies: () -> Unit,
    onCollapseReplies: () -> Unit,
    onLikeClick: () -> Unit,
    onReplyClick: () -> Unit,
    onReplyLikeClick: (String) -> Unit,
    onReplyReplyClick: (NewsCommentUiItem) -> Unit,
    onLongClick: (NewsCommentUiItem) -> Unit = {},
    onReplyLongClick: (NewsCommentUiItem) -> Unit = {},
) {
    // Example: expanded with no loaded replies shows the expand row again. Collapsed with
    // replyCount 3 shows the expand row. Expanded with replies shows the grey card.
    val showReplies = isExpanded && group.replies.isNotEmpty()
    Column(
        Modifier
            .padding(horizontal = BilliardTheme.dimens.spacingLarge)
            .padding(top = BilliardTheme.dimens.spacingLarge, bottom = BilliardTheme.dimens.spacingSmall8),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        VideoCommentRow(
            group.parent,
            onLikeClick,
            onReplyClick,
            { onLongClick(group.parent) },
        )

        // Expand replies button
        if (!showReplies && group.parent.replyCount > 0) {
            // The expand row is disabled while replies load and shows a small spinner in front of
            // its label.
            Row(
                Modifier
                    .padding(start = 46.dp, top = BilliardTheme.dimens.spacingSmall8)
                    .clickable(enabled = !isLoadingReplies, onClick = onExpandReplies),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (isLoadingReplies) {
                    CircularProgressIndicator(
                        Modifier.size(14.dp),
                        color = Color(0xFF999999),
                        strokeWidth = 1.5.dp,
                    )
                    Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                }
                HorizontalDivider(
                    modifier = Modifier.width(20.dp),
                    thickness = 1.dp,
                    color = BilliardPalette.colorF1F1F1,
                )
                Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                Text(
                    text = stringResource(R.string.news_expand_replies, group.parent.replyCount),
                    color = Color(0xFF666666),
                    style = BilliardTheme.typography.body2.asSingleLine()
                )
                Icon(
                    painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_arrow_bottom),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = Color.Unspecified
                )
            }
        }

        // Replies shown in a grey card
        if (showReplies) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 44.dp, top = BilliardTheme.dimens.spacingSmall)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
                    .background(Color(0xFFF6F6F6))
                    .padding(horizontal = BilliardTheme.dimens.spacingMedium, vertical = BilliardTheme.dimens.offset10),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                group.replies.forEach { reply ->
                    VideoReplyRow(
                        reply,
                        { onReplyLikeClick(reply.id) },
                        { onReplyReplyClick(reply) },
                        { onReplyLongClick(reply) },
                    )
                }

                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = BilliardTheme.dimens.spacingSmall8),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // When more replies exist, the load-more row comes first and a weighted spacer
                    // pushes collapse to the end. Otherwise collapse sits at the start.
                    if (hasMoreReplies) {
                        Row(
                            Modifier.clickable(enabled = !isLoadingReplies, onClick = onLoadMoreReplies),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (isLoadingReplies) {
                                CircularProgressIndicator(
                                    Modifier.size(12.dp),
                                    color = Color(0xFF999999),
                                    strokeWidth = 1.5.dp,
                                )
                                Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                            }
                            HorizontalDivider(
                                modifier = Modifier.width(20.dp),
                                thickness = 1.dp,
                                color = Color.White,
                            )
                            Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                            Text(
                                stringResource(R.string.news_expand_more_replies),
                                color = Color(0xFF666666),
                                style = BilliardTheme.typography.caption.asSingleLine()
                            )
                            Icon(
                                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_arrow_bottom),
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = Color.Unspecified
                            )
                        }
                        Spacer(Modifier.weight(1f))
                    }
                    // Collapse is always offered once the card is shown.
                    Row(
                        modifier = Modifier.clickable(onClick = onCollapseReplies),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            stringResource(R.string.news_collapse_replies),
                            color = Color(0xFF12B978),
                            style = BilliardTheme.typography.caption.asSingleLine()
                        )
                        Icon(
                            painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_arrow_bottom),
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = Color.Unspecified
                        )
                    }
                }
            }
        }
    }
}

// Click-forwarding helpers used by the comment list with replies.
private fun commentGroupParentClick(onClick: (NewsCommentUiItem) -> Unit, group: CommentGroup) =
    onClick(group.parent)

private fun commentItemIdClick(onClick: (String) -> Unit, item: NewsCommentUiItem) = onClick(item.id)

@Composable
internal fun VideoCommentRow(
    comment: NewsCommentUiItem,
    onLikeClick: () -> Unit,
    onReplyClick: () -> Unit,
    onLongClick: () -> Unit = {}
) {
    // Plain taps do nothing on the row; only long presses are handled here.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = {}, onLongClick = onLongClick)
    ) {
        BilliardAvatar(
            text = comment.nickname,
            size = 36.dp,
            containerColor = BilliardTheme.colors.divider,
            contentColor = Color.White,
            avatarUrl = comment.avatarUrl,
            contentDescription = comment.nickname,
            textStyle = BilliardTheme.typography.subtitle700.asSingleLine()
        )
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = comment.nickname,
                style = BilliardTheme.typography.caption.asSingleLine(),
                color = BilliardPalette.gray999
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall8))
            Text(
                text = comment.content,
                style = BilliardTheme.typography.body1,
                color = Color(0xFF0A1424)
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall8))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = relativeTimeText(comment.publishTime),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    color = Color(0xFF999999)
                )
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall4))
                // Only this label starts a reply; the row itself handles long presses.
                Text(
                    text = stringResource(R.string.news_reply),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    color = Color(0xFF666666),
                    modifier = Modifier.clickable(onClick = onReplyClick)
                )
            }
        }
    }
}

// One reply under a video comment: avatar, nickname, reply text, time and reply action.
@Composable
internal fun VideoReplyRow(
    reply: NewsCommentUiItem,
    onLikeClick: () -> Unit,
    onReplyClick: () -> Unit,
    onLongClick: () -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = {},
                onLongClick = onLongClick,
            ),
        verticalAlignment = Alignment.Top,
    ) {
        BilliardAvatar(
            text = reply.nickname,
            size = 28.dp,
            containerColor = BilliardTheme.colors.divider,
            contentColor = Color.White,
            avatarUrl = reply.avatarUrl,
            contentDescription = reply.nickname,
            textStyle = BilliardTheme.typography.caption.asSingleLine().copy(fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = reply.nickname,
                color = Color(0xFF666666),
                style = BilliardTheme.typography.body2.asSingleLine().copy(fontWeight = FontWeight.Medium),
            )
            Spacer(Modifier.height(BilliardTheme.dimens.spacingTiny))
            // A blank target nickname counts as none. Example: target "A" and content "nice"
            // render "@A nice" with the name in the info colour, while no target renders just
            // "nice".
            val replyToNickname = reply.replyToNickname?.takeIf { it.isNotBlank() }
            Text(
                text = buildAnnotatedString {
                    if (replyToNickname != null) {
                        withStyle(SpanStyle(color = BilliardTheme.colors.info)) {
                            append("@$replyToNickname")
                        }
                        append(" ")
                    }
                    withStyle(SpanStyle(color = Color(0xFF1A1A1A))) {
                        append(reply.content)
                    }
                },
                style = BilliardTheme.typography.body1,
            )
            Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = relativeTimeText(reply.publishTime),
                    color = Color(0xFF999999),
                    style = BilliardTheme.typography.labelSmall.asSingleLine(),
                )
                Spacer(Modifier.width(BilliardTheme.dimens.spacingMedium))
                Text(
                    text = stringResource(R.string.news_reply),
                    color = Color(0xFF999999),
                    style = BilliardTheme.typography.labelSmall.asSingleLine(),
                    modifier = Modifier.clickable(onClick = onReplyClick),
                )
            }
        }
    }
}

// Comment input bar: a white surface above the keyboard that hosts the input row and
// optionally draws a shadow along its top edge.
@Composable
internal fun VideoCommentInputBar(
    text: String,
    placeholder: String,
    isSubmitting: Boolean,
    focusRequester: FocusRequester,
    showTopShadow: Boolean = false,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit
) {
    // The top shadow is added, before the IME padding, only when showTopShadow is set; the surface
    // itself has no elevation.
    Surface(
        modifier = if (showTopShadow) {
            Modifier
                .fillMaxWidth()
                .dropShadow(RoundedCornerShape(0.dp), transparentTopShadow())
                .billiardImePadding()
        } else {
            Modifier
                .fillMaxWidth()
                .billiardImePadding()
        },
        color = Color.White,
        shadowElevation = 0.dp
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field is disabled while a send is in flight.
            TextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester),
                placeholder = { Text(placeholder) },
                enabled = !isSubmitting
            )
            // Send is enabled only for non-blank text while no send is running.
            TextButton(onClick = onSend, enabled = !isSubmitting && text.isNotBlank()) {
                Text("Send")
            }
        }
    }
}

// Content of the comment input bar: a text field with a send control.
@Composable
private fun VideoCommentInputBarContent(
    draft: String,
    isSending: Boolean,
    onSend: () -> Unit,
    placeholder: String,
    commentFocusRequester: FocusRequester,
    onDraftChange: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                .padding(top = BilliardTheme.dimens.spacingExtraSmall, bottom = BilliardTheme.dimens.spacingLarge18),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Pill-shaped field. The placeholder text is drawn under the BasicTextField while the
            // draft is empty, because BasicTextField has no placeholder of its own.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(36.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                    .background(Color(0xFFF3F3F3))
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge14),
                contentAlignment = Alignment.CenterStart
            ) {
                if (draft.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = Color(0xFFB0B0B0),
                        style = asSingleLine(BilliardTheme.typography.body1)
                    )
                }
                // The keyboard's send action follows the same rule as the send button: a non-blank
                // draft and no send running.
                BasicTextField(
                    value = draft,
                    onValueChange = onDraftChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(commentFocusRequester),
                    textStyle = asSingleLine(BilliardTheme.typography.body1).copy(
                        color = Color(0xFF1A1A1A)
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                    keyboardActions = KeyboardActions(
                        onSend = {
                            if (draft.isNotBlank() && !isSending) {
                                onSend()
                            }
                        }
                    ),
                    singleLine = true,
                    maxLines = 1
                )
            }

            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingSmall))

            // The button is green when enabled and grey otherwise, and the label is swapped for a
            // spinner while sending.
            val sendEnabled = draft.isNotBlank() && !isSending
            Box(
                modifier = Modifier
                    .size(width = 52.dp, height = 32.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                    .background(
                        if (sendEnabled) Color(0xFF12B978) else Color(0xFFD0D0D0)
                    )
                    .clickable(
                        enabled = sendEnabled,
                        onClick = onSend
                    ),
                contentAlignment = Alignment.Center
            ) {
                if (isSending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(BilliardTheme.dimens.iconTiny18),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        text = stringResource(R.string.news_send),
                        color = Color.White,
                        style = asSingleLine(
                            BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
                        )
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewRightSideButtonBarDefault() {
    BilliardTheme {
        // The two bar previews differ only in the second argument and the liked flag.
        RightSideButtonBar(
            "",
            "24",
            "8",
            "0",
            "0",
            "",
            false,
            false,
            false,
            false,
            {},
            {},
            {},
            {},
            Modifier.padding(16.dp)
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewRightSideButtonBarLiked() {
    BilliardTheme {
        RightSideButtonBar(
            "",
            "25",
            "8",
            "0",
            "0",
            "",
            true,
            false,
            false,
            false,
            {},
            {},
            {},
            {},
            Modifier.padding(16.dp)
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewBottomInfoSection() {
    BilliardTheme {
        Column(
            modifier = Modifier
                .width(320.dp)
                .padding(16.dp)
        ) {
            // showText is false, so this preview renders only the gradient block at its 120 dp
            // minimum.
            BottomInfoSection(
                "美国斯诺克协会",
                "【赛程】2022赛季第15周英超第19轮，保破利物浦联赛第2轮保破",
                Modifier,
                false
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewActionButtonLike() {
    BilliardTheme {
        ActionButton(
            icon = {
                Icon(
                    imageVector = Icons.Default.Favorite,
                    contentDescription = null,
                    tint = Color(0xFFE6322F)
                )
            },
            count = "183",
            onClick = {}
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoCommentRow() {
    BilliardTheme {
        VideoCommentRow(
            previewCommentUiItem(
                id = "c1",
                nickname = "天天吃饭天师",
                content = "打球就行上面呆习惯？",
                publishTime = "5分钟前",
                likeCount = 7,
                liked = false
            ),
            {},
            {},
            {}
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoReplyRow() {
    BilliardTheme {
        VideoReplyRow(
            reply = previewCommentUiItem(
                id = "r1",
                nickname = "饺小狗",
                content = "别老打没用的，就是球技单调罢了，你以为真的有进步嘛",
                publishTime = "2021-12-29",
                likeCount = 8,
                liked = false,
                replyToNickname = "天天吃饭天师",
                isDirectReply = true
            ),
            onLikeClick = {},
            onReplyClick = {},
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoCommentInputBarEmpty() {
    BilliardTheme {
        Box(modifier = Modifier.padding(16.dp)) {
            // Empty draft, so send is disabled.
            VideoCommentInputBar(
                "",
                "",
                false,
                remember { FocusRequester() },
                false,
                {},
                {}
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoCommentInputBarTyping() {
    BilliardTheme {
        Box(modifier = Modifier.padding(16.dp)) {
            // Non-blank draft and not submitting, so send is enabled.
            VideoCommentInputBar(
                "挺好的，我觉得",
                "",
                false,
                remember { FocusRequester() },
                false,
                {},
                {}
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoCommentInputBarSubmitting() {
    BilliardTheme {
        Box(modifier = Modifier.padding(16.dp)) {
            // Submitting, so both the field and send are disabled.
            VideoCommentInputBar(
                "挺好的，我觉得",
                "",
                true,
                remember { FocusRequester() },
                false,
                {},
                {}
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewCommentItemWithReplies() {
    BilliardTheme {
        // Expanded with two loaded replies and nothing more to load, so only the collapse control
        // shows below them.
        CommentItemWithReplies(
            group = CommentGroup(
                parent = previewCommentUiItem(
                id = "c1",
                nickname = "天天吃饭天师",
                content = "打球就行上面呆习惯？",
                publishTime = "5分钟前",
                likeCount = 7,
                liked = false
            ),
                replies = listOf(
                previewCommentUiItem(
                    id = "r1",
                    nickname = "饺小狗",
                    content = "改球台子过去还了吧？",
                    publishTime = "2021-12-29",
                    likeCount = 8,
                    liked = false,
                    replyToNickname = "天天吃饭天师",
                    isDirectReply = true
                ),
                previewCommentUiItem(
                    id = "r2",
                    nickname = "天天吃饭天师",
                    content = "确实改球台子，剧场变小",
                    publishTime = "2022-1号",
                    likeCount = 23,
                    liked = true,
                    replyToNickname = "饺小狗",
                    isDirectReply = false
                )
            ),
            ),
            isExpanded = true,
            isLoadingReplies = false,
            hasMoreReplies = false,
            onExpandReplies = {},
            onLoadMoreReplies = {},
            onCollapseReplies = {},
            onLikeClick = {},
            onReplyClick = {},
            onReplyLikeClick = {},
            onReplyReplyClick = {},
        )
    }
}

internal fun previewCommentUiItem(
    id: String,
    nickname: String,
    content: String,
    publishTime: String,
    likeCount: Int,
    liked: Boolean,
    replyCount: Int = 0,
    replyToNickname: String? = null,
    isDirectReply: Boolean = true,
    quotedContent: String? = null
): NewsCommentUiItem {
    // Builds the raw NewsComment and the UI item from the same values; userId is "u_" plus the id,
    // and the avatar URL is empty.
    val raw = NewsComment(
        id = id,
        userId = "u_$id",
        nickname = nickname,
        avatarUrl = "",
        content = content,
        publishTime = publishTime,
        likeCount = likeCount,
        replyCount = replyCount,
        liked = liked,
        isDirectReply = isDirectReply,
        replyToNickname = replyToNickname,
        quotedContent = quotedContent
    )
    // The UI item carries publishTime as RelativeTime.Raw.
    return NewsCommentUiItem(
        source = raw,
        id = id,
        userId = "u_$id",
        nickname = nickname,
        avatarUrl = "",
        content = content,
        publishTime = RelativeTime.Raw(publishTime),
        likeCount = likeCount,
        replyCount = replyCount,
        liked = liked,
        isDirectReply = isDirectReply,
        replyToNickname = replyToNickname,
        quotedContent = quotedContent
    )
}

// A video counts as landscape only when both sides are known and it is wider than tall.
private fun isLandscapeVideo(contentWidth: Int, contentHeight: Int): Boolean {
    // Examples: 1920x1080 is landscape; 1080x1080 and 1080x1920 are not, and neither is any size
    // with a zero or negative side.
    return contentWidth > 0 && contentHeight > 0 && contentWidth > contentHeight
}
