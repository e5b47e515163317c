package com.brivirio.billiard.feature.match.ui.screen

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.core.media.FloatingMediaKind
import com.brivirio.billiard.core.media.FloatingMediaSession
import com.brivirio.billiard.core.media.activity.VideoPlaybackState
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.ShareSheet
import com.brivirio.billiard.core.ui.ime.billiardImeBottomPx
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailTokens
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchLiveSourceSheet
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchMoreActionSheet
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchPlaybackSpeedSheet
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchQualitySheet
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel
import com.brivirio.billiard.feature.match.ui.vm.MatchPlayerNavTarget

@Composable
fun matchDetailScreen(
    matchId: String,
    admissionToken: Long? = null,
    hasLive: Boolean? = null,
    autoPlayReplay: Boolean = false,
    autoPlayLive: Boolean = true,
    onBack: () -> Unit,
    onOpenPlayer: (MatchPlayerNavTarget) -> Unit = {},
    onOpenMatch: (String, Boolean, Boolean) -> Unit = { _, _, _ -> },
    onOpenLiveUrl: (String) -> Unit = {},
    onShowMessage: (String) -> Unit = {},
    onReport: () -> Unit = {},
    viewModel: MatchDetailViewModel,
) {
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val imeVisible = billiardImeBottomPx() > 0

    val isInputMode = remember { mutableStateOf(false) }
    val showShareSheet = remember { mutableStateOf(false) }
    val showMoreSheet = remember { mutableStateOf(false) }
    val showQualitySheet = remember { mutableStateOf(false) }
    val showPlaybackSpeedSheet = remember { mutableStateOf(false) }
    val showSubscribeHintDialog = remember { mutableStateOf(false) }
    val pendingShareChannel = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Resolved during composition because the share handler runs from a click callback, where
    // stringResource cannot be called.
    val localShareLiveMessage = stringResource(R.string.match_detail_share_live_description)
    val pendingMiniPlayer = remember { mutableStateOf<String?>(null) }
    val openedFullscreenPlayer = remember { mutableStateOf(false) }
    val navigatingToChildMatch = remember { mutableStateOf(false) }

    val miniPlayerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        onMiniPlayerLauncherResult(context, onBack, onShowMessage, pendingMiniPlayer, viewModel, result)
    }

    val playerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        onFullscreenPlayerResult(viewModel, onBack, openedFullscreenPlayer, result)
    }

    // 全屏播放页已切到小窗时直接退出详情页，否则把播放页里选的倍速同步回来。
    val replayPlayerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val data = result.data
        // The fullscreen player reported that it handed playback to the mini window, so inline
        // media is stopped before the detail page closes, and the two do not play at once.
        if (data != null && data.getBooleanExtra("result_extra_mini_started", false)) {
            viewModel.onEvent(MatchDetailUiEvent.MediaBackClicked)
            onBack()
        } else {
            val playbackRate = VideoPlaybackState.playbackRate
            // Only a positive rate is copied back. Zero or a negative value leaves the detail
            // page's current rate unchanged.
            if (playbackRate > 0f) {
                viewModel.onEvent(MatchDetailUiEvent.PlaybackRateSelected(playbackRate))
            }
        }
    }

    // Keyed on matchId, so switching to another match disposes the old one under its own id and
    // suspends the floating window again for the new one.
    DisposableEffect(matchId) {
        FloatingLiveWindow.suspendForDetail()
        onDispose {
            onMatchDetailDisposed(viewModel, matchId)
        }
    }

    val lastImeVisible = remember { mutableStateOf(false) }

    // 输入法被收起时同步退出输入模式。
    LaunchedEffect(imeVisible) {
        // Input mode is dismissed only on a visible-to-hidden change of the keyboard. Entering
        // input mode before the keyboard has appeared, or a first composition with the keyboard
        // hidden, leaves input mode alone.
        if (lastImeVisible.value && !imeVisible && isInputMode.value) {
            dismissInput(focusManager, keyboardController, isInputMode)
        }
        lastImeVisible.value = imeVisible
    }

    BackHandler(isInputMode.value) {
        dismissInput(focusManager, keyboardController, isInputMode)
    }

    // Registered after the input-mode handler, so when both are enabled a back press leaves
    // fullscreen first, and the next one closes the input.
    BackHandler(state.value.mediaFullscreen) {
        viewModel.onEvent(MatchDetailUiEvent.MediaFullscreenToggled)
    }

    LaunchedEffect(Unit) {
        WechatAuthManager.shareEvents.collect { event ->
            handleWechatShareEvent(event, viewModel, onShowMessage, context, pendingShareChannel)
        }
    }

    // 悬浮小窗正在播放本场赛事时，带上它的地址、倍速和类型进入详情页。
    LaunchedEffect(matchId, admissionToken, hasLive, autoPlayReplay, autoPlayLive) {
        val floatingSession = FloatingMediaSession.current()
        // State is restored only when a floating session is active and belongs to this same match.
        // Otherwise the page starts with an empty URL, rate 1f and an empty mode, as a fresh
        // entry.
        val restoreFromFloatingSession = FloatingMediaSession.hasActiveSession() &&
            floatingSession?.matchId == matchId
        val restoredLiveUrl = when {
            restoreFromFloatingSession -> floatingSession?.liveUrl.orEmpty()
            else -> ""
        }
        val restoredSpeed = when {
            restoreFromFloatingSession -> floatingSession?.playbackRate ?: 1f
            else -> 1f
        }
        val restoredMode = when {
            restoreFromFloatingSession -> when (floatingSession?.kind) {
                FloatingMediaKind.Replay -> "replay"
                FloatingMediaKind.Live -> "live"
                // A session without a kind restores no mode, even when its URL is restored.
                null -> ""
            }
            else -> ""
        }
        // 悬浮延续的是回看时，让内置播放页恢复到上次关闭的时间点，保持进度一致。
        if (restoreFromFloatingSession && floatingSession?.kind == FloatingMediaKind.Replay &&
            floatingSession.positionMs > 0
        ) {
            VideoPlaybackState.lastPosition = floatingSession.positionMs
            VideoPlaybackState.fromFullscreen = true
        }
        viewModel.onEvent(
            MatchDetailUiEvent.Enter(
                matchId,
                admissionToken,
                hasLive,
                autoPlayReplay,
                autoPlayLive,
                restoredLiveUrl,
                restoredSpeed,
                restoredMode,
            ),
        )
    }

    // The helper receives this effect scope so it can register its own onDispose. A new lifecycle
    // owner or view model re-registers the observer.
    DisposableEffect(lifecycleOwner, viewModel) {
        observeMatchDetailLifecycle(
            lifecycleOwner,
            viewModel,
            context,
            openedFullscreenPlayer,
            navigatingToChildMatch,
            onShowMessage,
            pendingMiniPlayer,
            matchId,
            this,
        )
    }

    // 订阅 ViewModel 的一次性事件，执行导航、提示、弹窗等动作。
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            handleMatchDetailEffect(
                effect,
                onBack,
                onOpenPlayer,
                context,
                onOpenMatch,
                onOpenLiveUrl,
                onShowMessage,
                navigatingToChildMatch,
                showSubscribeHintDialog,
                focusManager,
                keyboardController,
                isInputMode,
            )
        }
    }

    // Null when the composition's context is not itself an Activity. The orientation and window
    // effects below then do nothing.
    val mediaActivity = context as? Activity

    // 设备方向：全屏时进入横屏；退出全屏时恢复竖屏。
    LaunchedEffect(state.value.mediaMode, state.value.mediaFullscreen) {
        val activity = mediaActivity ?: return@LaunchedEffect
        val window = activity.window ?: return@LaunchedEffect
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Landscape needs both active media and fullscreen. Every other case, including first
        // entry with no media, forces portrait and shows the system bars.
        if (state.value.mediaMode != MatchDetailMediaMode.None && state.value.mediaFullscreen) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            // With bars hidden, a swipe shows them only briefly, so fullscreen playback is not
            // left with the bars pinned open.
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    // The orientation effect has no cleanup of its own. Leaving the screen while in fullscreen
    // landscape would otherwise keep the activity rotated with its system bars hidden.
    DisposableEffect(mediaActivity) {
        onDispose {
            restoreMediaWindow(mediaActivity)
        }
    }

    // Children are drawn in order, so the sheets, the dialog and the media overlay (drawn last)
    // sit above the Scaffold content.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            containerColor = MatchDetailTokens.pageBackground,
            contentWindowInsets = WindowInsets(0),
        ) { paddingValues ->
            MatchDetailContent(
                viewModel,
                focusManager,
                keyboardController,
                context,
                state,
                isInputMode,
                showShareSheet,
                paddingValues,
            )
        }

        // An empty source list never opens the sheet, even when the view model asks for it.
        if (state.value.liveSourceSheetVisible && state.value.liveSources.isNotEmpty()) {
            MatchLiveSourceSheet(
                state.value.liveSources,
                { index -> viewModel.onEvent(MatchDetailUiEvent.LiveSourceSelected(index)) },
                { viewModel.onEvent(MatchDetailUiEvent.LiveSourceSheetDismissed) },
            )
        }

        if (showShareSheet.value) {
            ShareSheet(
                { showShareSheet.value = false },
                { option ->
                    showShareSheet.value = false
                    handleShareOptionClick(
                        viewModel,
                        onShowMessage,
                        context,
                        scope,
                        pendingShareChannel,
                        state,
                        localShareLiveMessage,
                        option,
                    )
                },
            )
        }

        if (showMoreSheet.value) {
            // Sources with blank URLs cannot be played and are dropped. If the current URL matches
            // none of the rest, the source name is empty.
            val playableSources = state.value.liveSources.filter { it.url.isNotBlank() }
            val currentSourceName = playableSources.firstOrNull { it.url == state.value.mediaUrl }?.name.orEmpty()
            MatchMoreActionSheet(
                state.value.mediaMode,
                currentSourceName,
                { showMoreSheet.value = false },
                { option ->
                    showMoreSheet.value = false
                    handleShareOptionClick(
                        viewModel,
                        onShowMessage,
                        context,
                        scope,
                        pendingShareChannel,
                        state,
                        localShareLiveMessage,
                        option,
                    )
                },
                {
                    // The sheet is closed before the mini player starts, so it is not left open
                    // behind the floating window.
                    showMoreSheet.value = false
                    startInlineMiniPlayer(context, miniPlayerLauncher, onBack, state, matchId, pendingMiniPlayer, viewModel)
                },
                { openQualityFromMoreSheet(playableSources, showMoreSheet, showQualitySheet) },
                {
                    showMoreSheet.value = false
                    showPlaybackSpeedSheet.value = true
                },
                { reportFromMoreSheet(onReport, showMoreSheet) },
                playableSources.size > 1,
            )
        }

        if (showQualitySheet.value) {
            val playableSources = state.value.liveSources.filter { it.url.isNotBlank() }
            MatchQualitySheet(
                playableSources,
                state.value.mediaUrl,
                { showQualitySheet.value = false },
                { channel ->
                    viewModel.onEvent(MatchDetailUiEvent.LiveQualitySelected(channel.url))
                    showQualitySheet.value = false
                },
                { showQualitySheet.value = false },
            )
        }

        if (showPlaybackSpeedSheet.value) {
            MatchPlaybackSpeedSheet(
                state.value.playbackRate,
                { showPlaybackSpeedSheet.value = false },
                { rate -> viewModel.onEvent(MatchDetailUiEvent.PlaybackRateSelected(rate)) },
                { showPlaybackSpeedSheet.value = false },
            )
        }

        if (showSubscribeHintDialog.value) {
            BilliardConfirmDialog(
                stringResource(CoreUiR.string.common_match_reservation_subscribe_title),
                stringResource(CoreUiR.string.common_match_reservation_subscribe_message),
                stringResource(CoreUiR.string.common_confirm),
                stringResource(CoreUiR.string.common_cancel),
                { onSubscribeHintConfirm(viewModel, showSubscribeHintDialog) },
                { onSubscribeHintCancel(viewModel, showSubscribeHintDialog) },
            )
        }

        val overlayContext = LocalContext.current
        // The overlay needs both an active media mode and a non-blank URL. A mode with no URL yet
        // shows nothing.
        if (state.value.mediaMode != MatchDetailMediaMode.None && state.value.mediaUrl.isNotBlank()) {
            val playableSources = state.value.liveSources.filter { it.url.isNotBlank() }
            val currentSourceName = playableSources.firstOrNull { it.url == state.value.mediaUrl }?.name.orEmpty()
            MatchDetailMediaOverlay(
                state.value,
                Modifier.align(Alignment.TopStart),
                { viewModel.onEvent(MatchDetailUiEvent.LiveRefreshed) },
                { position ->
                    openFullscreenPlayer(
                        playerLauncher,
                        overlayContext,
                        replayPlayerLauncher,
                        state,
                        openedFullscreenPlayer,
                        matchId,
                        position,
                    )
                },
                { viewModel.onEvent(MatchDetailUiEvent.MediaBackClicked) },
                { showMoreSheet.value = true },
                { startInlineMiniPlayer(context, miniPlayerLauncher, onBack, state, matchId, pendingMiniPlayer, viewModel) },
                {
                    // Same rule as the more sheet. With one playable source or none, tapping
                    // quality does nothing.
                    if (playableSources.size > 1) {
                        showQualitySheet.value = true
                    }
                },
                { showPlaybackSpeedSheet.value = true },
                currentSourceName,
                playableSources.size > 1,
            )
        }
    }
}
