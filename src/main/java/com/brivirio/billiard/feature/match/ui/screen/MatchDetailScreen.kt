/*
 * Builds the match detail page as a Compose screen that collects MatchDetailViewModel state, sends
 * user actions back as MatchDetailUiEvent values, and draws either a collapsing header or an
 * inline live/replay player above a tabbed pager of chat, live timeline, match record and player
 * stats. Side effects link the page to the platform: activity-result launchers for the fullscreen
 * players and the overlay-permission screen, a lifecycle observer that hands live audio to the
 * background on pause, orientation and system-bar control, and WeChat share results.
 * matchDetailScreen owns local MutableState flags for sheets, the dialog and pending work, and
 * passes them to the top-level helpers that read and reset them.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.media.FloatingLiveSession
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.core.media.FloatingMediaKind
import com.brivirio.billiard.core.media.FloatingMediaSession
import com.brivirio.billiard.core.media.LiveAudioBackground
import com.brivirio.billiard.core.media.OverlayPermission
import com.brivirio.billiard.core.media.R as MediaR
import com.brivirio.billiard.core.media.TxLivePlayerView
import com.brivirio.billiard.core.media.TxVodPlayerView
import com.brivirio.billiard.core.media.activity.VideoFullscreenActivity
import com.brivirio.billiard.core.media.activity.VideoPlaybackState
import com.brivirio.billiard.core.navigation.PrivacyConsentGate
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardPullToRefreshBox
import com.brivirio.billiard.core.ui.component.ShareOption
import com.brivirio.billiard.core.ui.component.ShareSheet
import com.brivirio.billiard.core.ui.component.ShareType
import com.brivirio.billiard.core.ui.ime.billiardImeBottomPx
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.core.ui.util.ShareUtils
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.activity.LiveFullscreenActivity
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.CollapseDragHost
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.CollapsingMatchHeader
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchBottomComposer
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchChatPanel
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchChatStatusBanner
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailCollapseState
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailHeader
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailTokens
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchLiveScoreStrip
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchLiveSourceSheet
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchMoreActionSheet
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchPlaybackSpeedSheet
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchPlayerStatsPanel
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchQualitySheet
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchRecordPanel
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchChatInputScrim
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.matchDetailPlayerAreaHeight
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTabUiModel
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailToastCode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel
import com.brivirio.billiard.feature.match.ui.vm.MatchPlayerNavTarget
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Entry composable for one match. It sends Enter to the view model again whenever matchId,
 * admissionToken, hasLive or either auto-play flag changes. When a floating window is already
 * playing this match, its URL, speed and mode go along with Enter. Navigation, messages and
 * reporting are done only through the callbacks passed in, so the screen never navigates by
 * itself.
 */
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
    // Kept as a State handle rather than a delegated value, so helpers and click lambdas can read
    // state.value at the moment they run instead of a value captured at composition.
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Any positive IME bottom inset in pixels counts as the keyboard being shown; zero means
    // hidden.
    val imeVisible = billiardImeBottomPx() > 0

    // True while the chat composer is in input mode. Both the IME effect and the back handler
    // reset it through dismissInput, and it is passed down to drive the chat scrim and to lock
    // pager swiping.
    val isInputMode = remember { mutableStateOf(false) }
    val showShareSheet = remember { mutableStateOf(false) }
    val showMoreSheet = remember { mutableStateOf(false) }
    val showQualitySheet = remember { mutableStateOf(false) }
    val showPlaybackSpeedSheet = remember { mutableStateOf(false) }
    val showSubscribeHintDialog = remember { mutableStateOf(false) }
    // Holds "wechat" or "moments" while a WeChat share is in flight. handleShareOptionClick sets
    // it before any suspension and clears it when launching fails or is cancelled. The same state
    // goes to MatchShareEventCollector, which receives the share events.
    val pendingShareChannel = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val localShareLiveMessage = stringResource(R.string.match_detail_share_live_description)
    // Floating session built while the overlay permission screen is open. It is filled only by
    // startInlineMiniPlayer and read and cleared exactly once by onOverlayPermissionResult. While
    // it is non-null, ON_PAUSE does not start background audio.
    val pendingMiniPlayer = remember { mutableStateOf<FloatingLiveSession?>(null) }
    // Set to true just before the live fullscreen activity is launched, and reset to false on that
    // activity's result and on every ON_START. While it is true, tryStartLiveAudioOnly returns
    // early, so leaving for the fullscreen player does not start background audio.
    val openedFullscreenPlayer = remember { mutableStateOf(false) }
    // Given to the effect collector and also to the lifecycle observer in the slot that blocks
    // background audio on pause. ON_START resets it to false.
    val navigatingToChildMatch = remember { mutableStateOf(false) }

    // Launches the system overlay-permission screen. Its result is handled by re-checking the
    // permission and, if it is now granted, starting the pending floating session.
    val miniPlayerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        onOverlayPermissionResult(context, onBack, onShowMessage, pendingMiniPlayer, viewModel, result)
    }

    // Launcher for the live fullscreen activity. Its result can end the page, when the floating
    // window was started there, or carry back a newly picked stream.
    val playerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        onMiniPlayerResult(viewModel, onBack, openedFullscreenPlayer, result)
    }

    // 全屏播放页已切到小窗时直接退出详情页，否则把播放页里选的倍速同步回来。
    val replayPlayerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val data = result.data
        // Unlike onMiniPlayerResult, this path does not check the result code; only the boolean
        // extra decides whether the page exits.
        if (data != null && data.getBooleanExtra("result_extra_mini_started", false)) {
            viewModel.onEvent(MatchDetailUiEvent.MediaBackClicked)
            onBack()
        } else {
            // VideoPlaybackState is shared static state. A rate of zero or below is treated as
            // "nothing recorded" and leaves the current speed unchanged.
            val playbackRate = VideoPlaybackState.playbackRate
            if (playbackRate > 0f) {
                viewModel.onEvent(MatchDetailUiEvent.PlaybackRateSelected(playbackRate))
            }
        }
    }

    // Keyed on matchId, so entering another match suspends any floating window again before the
    // returned disposable for this view model and match is registered.
    DisposableEffect(matchId) {
        FloatingLiveWindow.suspendForDetail()
        MatchDetailLiveWindowDisposable(viewModel, matchId)
    }

    // Remembers the previous IME visibility, so only a shown-to-hidden change exits input mode. A
    // first composition with the keyboard already hidden does nothing.
    val lastImeVisible = remember { mutableStateOf(false) }

    // 输入法被收起时同步退出输入模式。
    LaunchedEffect(imeVisible) {
        // Example: the keyboard was up (lastImeVisible true), is now hidden (imeVisible false),
        // and input mode is still true, so focus is cleared and input mode ends. The previous
        // value is written afterwards so the next change compares against this one.
        if (lastImeVisible.value && !imeVisible && isInputMode.value) {
            dismissInput(focusManager, keyboardController, isInputMode)
        }
        lastImeVisible.value = imeVisible
    }

    // Enabled only while input mode is on; back then closes the composer instead of leaving the
    // page.
    BackHandler(isInputMode.value) {
        dismissInput(focusManager, keyboardController, isInputMode)
    }

    // While the inline player is in fullscreen, back toggles fullscreen off rather than leaving
    // the page.
    BackHandler(state.value.mediaFullscreen) {
        viewModel.onEvent(MatchDetailUiEvent.MediaFullscreenToggled)
    }

    LaunchedEffect(Unit) {
        // Keyed on Unit, so one collector is created for the life of this composition. It captures
        // the context, message callback and pending channel state that exist at first composition.
        WechatAuthManager.shareEvents.collect(MatchShareEventCollector(onShowMessage, context, pendingShareChannel))
    }

    // 悬浮小窗正在播放本场赛事时，带上它的地址、倍速和类型进入详情页。
    LaunchedEffect(matchId, admissionToken, hasLive, autoPlayReplay, autoPlayLive) {
        // Restore applies only when a floating session is active and belongs to this matchId.
        // Example: an active Live session for this match gives its URL, its rate and "live"; a
        // session for another match, or none, gives "", 1f and "".
        val floatingSession = FloatingMediaSession.current()
        val restoreFromFloatingSession = FloatingMediaSession.hasActiveSession() &&
            floatingSession?.matchId == matchId
        val restoredLiveUrl = when {
            restoreFromFloatingSession -> floatingSession?.liveUrl.orEmpty()
            else -> ""
        }
        val restoredSpeed = when {
            // A missing rate on a matching session still falls back to normal speed.
            restoreFromFloatingSession -> floatingSession?.playbackRate ?: 1f
            else -> 1f
        }
        val restoredMode = when {
            // An active session without a kind yields an empty mode string, the same as no
            // restore.
            restoreFromFloatingSession -> when (floatingSession?.kind) {
                FloatingMediaKind.Replay -> "replay"
                FloatingMediaKind.Live -> "live"
                null -> ""
            }
            else -> ""
        }
        // 悬浮延续的是回看时，让内置播放页恢复到上次关闭的时间点，保持进度一致。
        if (restoreFromFloatingSession && floatingSession?.kind == FloatingMediaKind.Replay &&
            floatingSession.positionMs > 0
        ) {
            // Written into the shared VideoPlaybackState before Enter is sent. A positionMs of 0
            // leaves any earlier values untouched.
            VideoPlaybackState.lastPosition = floatingSession.positionMs
            VideoPlaybackState.fromFullscreen = true
        }
        // Empty URL and mode strings plus a rate of 1f tell the view model that nothing was
        // restored from a floating window.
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

    // Re-registers the lifecycle observer whenever the lifecycle owner or the view model changes.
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
        )
    }

    // 订阅 ViewModel 的一次性事件，执行导航、提示、弹窗等动作。
    LaunchedEffect(viewModel) {
        // The collector receives the focus, keyboard and input-mode handles so an effect can close
        // the composer, the subscribe-hint flag so an effect can open that dialog, and the
        // child-match flag that also gates background audio.
        viewModel.effects.collect(
            MatchDetailEffectCollector(
                onBack,
                onOpenPlayer,
                onOpenMatch,
                onOpenLiveUrl,
                onShowMessage,
                context,
                navigatingToChildMatch,
                showSubscribeHintDialog,
                focusManager,
                keyboardController,
                isInputMode,
            ),
        )
    }

    // Null when the composition context is not an Activity; the orientation effect then returns at
    // once and changes nothing.
    val mediaActivity = context as? Activity

    // 设备方向：全屏时进入横屏；退出全屏时恢复竖屏。
    LaunchedEffect(state.value.mediaMode, state.value.mediaFullscreen) {
        val activity = mediaActivity ?: return@LaunchedEffect
        val window = activity.window ?: return@LaunchedEffect
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        if (state.value.mediaMode != MatchDetailMediaMode.None && state.value.mediaFullscreen) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            // Hidden bars can be pulled back in by a swipe and hide again by themselves.
            insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    // Keyed on the activity, so a new activity instance gets its own disposable.
    DisposableEffect(mediaActivity) {
        MatchDetailOrientationDisposable(mediaActivity)
    }

    // Layers are drawn in order: page content first, then the sheets and the dialog, and the media
    // overlay last so it lies over the top of the page content.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            containerColor = MatchDetailTokens.pageBackground,
            contentWindowInsets = WindowInsets(0),
        ) { paddingValues ->
            MatchDetailScreenContent(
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

        // Shown only while the view model flags the sheet and there is at least one source;
        // picking or dismissing is reported back as an event.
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
            // Only channels with a non-blank URL count. The current source name comes from an
            // exact match against state.mediaUrl and is empty when no channel matches.
            val playableSources = state.value.liveSources.filter { it.url.isNotBlank() }
            val currentSourceName = playableSources.firstOrNull { it.url == state.value.mediaUrl }?.name.orEmpty()
            // Positional arguments, in order: the mode, the current source name, dismiss, share,
            // floating player, source picker, speed, report, and whether a source switch is
            // offered, which needs more than one playable source.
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
                    showMoreSheet.value = false
                    // The sheet is closed first; the floating player may then ask for the overlay
                    // permission or leave the page.
                    startInlineMiniPlayer(context, miniPlayerLauncher, onBack, state, matchId, pendingMiniPlayer, viewModel)
                },
                { dismissSourcePicker(playableSources, showMoreSheet, showQualitySheet) },
                {
                    showMoreSheet.value = false
                    showPlaybackSpeedSheet.value = true
                },
                { dismissAndRun(onReport, showMoreSheet) },
                playableSources.size > 1,
            )
        }

        // Lists the same filtered channels as the more sheet. The current one is recognised by
        // mediaUrl, and a pick sends the channel's own URL, not an https form.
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
            // Choosing a rate sends it but leaves the sheet open; only the two dismiss callbacks
            // close it.
            MatchPlaybackSpeedSheet(
                state.value.playbackRate,
                { showPlaybackSpeedSheet.value = false },
                { rate -> viewModel.onEvent(MatchDetailUiEvent.PlaybackRateSelected(rate)) },
                { showPlaybackSpeedSheet.value = false },
            )
        }

        // Confirm and cancel both hide the dialog before sending their event, so a recomposition
        // started by the event does not show it again.
        if (showSubscribeHintDialog.value) {
            BilliardConfirmDialog(
                stringResource(CoreUiR.string.common_match_reservation_subscribe_title),
                stringResource(CoreUiR.string.common_match_reservation_subscribe_message),
                stringResource(CoreUiR.string.common_confirm),
                stringResource(CoreUiR.string.common_cancel),
                { confirmSubscribeHint(viewModel, showSubscribeHintDialog) },
                { cancelSubscribeHint(viewModel, showSubscribeHintDialog) },
            )
        }

        val overlayContext = LocalContext.current
        // Same condition as hasMedia in MatchDetailContent, which reserves a box of the same
        // height (player area plus status bar) under this overlay.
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
                    // With one playable source or none, the quality action does nothing.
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

/**
 * Thin accessors over MutableState values: each reads or writes value and does nothing else.
 */
private fun isControlsVisible(state: MutableState<Boolean>): Boolean = state.value
private fun setControlsVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSourcePickerOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setSourcePickerOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isQualityMenuOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setQualityMenuOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSettingsOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setSettingsOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isInfoExpanded(state: MutableState<Boolean>): Boolean = state.value
private fun setInfoExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isMediaPlaying(state: MutableState<Boolean>): Boolean = state.value
private fun setMediaPlaying(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun currentInput(state: MutableState<String>): String = state.value
private fun pendingSession(state: MutableState<FloatingLiveSession?>): FloatingLiveSession? = state.value
private fun setPendingSession(state: MutableState<FloatingLiveSession?>, value: FloatingLiveSession?) {
    state.value = value
}
private fun isFullscreen(state: MutableState<Boolean>): Boolean = state.value
private fun setFullscreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isMiniPlayerVisible(state: MutableState<Boolean>): Boolean = state.value
private fun setMiniPlayerVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Called when the overlay-permission screen returns. The ActivityResult is not inspected; instead
 * the permission is queried again. The pending session is cleared first, so it is used at most
 * once. With no pending session nothing happens, and without the permission only a message is
 * shown.
 */
private fun onOverlayPermissionResult(
    context: Context,
    leavePage: () -> Unit,
    showToast: (String) -> Unit,
    pendingSession: MutableState<FloatingLiveSession?>,
    model: MatchDetailViewModel,
    it: ActivityResult,
) {
    val session = pendingSession.value
    setPendingSession(pendingSession, null)
    if (session != null && OverlayPermission.canDrawOverlays(context)) {
        startMiniPlayerAndLeave(
            session = session,
            stopInlinePlayback = { model.onEvent(MatchDetailUiEvent.MediaBackClicked) },
            leavePage = leavePage,
        )
    } else if (session != null) {
        showToast(context.getString(R.string.match_detail_overlay_permission_required))
    }
}

/**
 * Builds a floating session from the current state. The match id falls back to the route matchId,
 * the URL is upgraded to https, and for replay the position comes from
 * VideoPlaybackState.lastPosition. Example: Replay mode with lastPosition 90000 gives kind Replay
 * and positionMs 90000; any other mode gives kind Live and 0.
 */
private fun startInlineMiniPlayer(
    context: Context,
    overlayLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    leavePage: () -> Unit,
    uiState: State<MatchDetailUiState>,
    matchId: String,
    pendingSession: MutableState<FloatingLiveSession?>,
    model: MatchDetailViewModel,
) {
    val session = FloatingLiveSession(
        matchId = uiState.value.matchId.ifBlank { matchId },
        liveUrl = uiState.value.mediaUrl.toSecureMediaUrl(),
        title = uiState.value.title,
        kind = if (uiState.value.mediaMode == MatchDetailMediaMode.Replay) {
            FloatingMediaKind.Replay
        } else {
            FloatingMediaKind.Live
        },
        playbackRate = uiState.value.playbackRate,
        positionMs = if (uiState.value.mediaMode == MatchDetailMediaMode.Replay) {
            VideoPlaybackState.lastPosition
        } else {
            0L
        },
    )
    // Returning here also avoids asking for the overlay permission for a session that could never
    // start.
    if (session.matchId.isBlank() || session.liveUrl.isBlank()) return
    // Without the permission, the session is parked in pendingSession and the settings screen is
    // opened; onOverlayPermissionResult finishes the work on return.
    if (!OverlayPermission.canDrawOverlays(context)) {
        setPendingSession(pendingSession, session)
        overlayLauncher.launch(OverlayPermission.createManageOverlayIntent(context))
        return
    }
    startMiniPlayerAndLeave(
        session = session,
        stopInlinePlayback = { model.onEvent(MatchDetailUiEvent.MediaBackClicked) },
        leavePage = leavePage,
    )
}

/**
 * Handles the live fullscreen activity's result. The fullscreen flag is cleared before the result
 * code is checked, so even a cancelled return lets the next pause start background audio again.
 */
private fun onMiniPlayerResult(
    model: MatchDetailViewModel,
    leavePage: () -> Unit,
    isFullscreen: MutableState<Boolean>,
    it: ActivityResult,
) {
    setFullscreen(isFullscreen, false)
    if (it.resultCode != Activity.RESULT_OK) return
    // The player already started the floating window, so inline playback stops and the detail page
    // is left.
    if (it.data?.getBooleanExtra("result_extra_mini_started", false) == true) {
        model.onEvent(MatchDetailUiEvent.MediaBackClicked)
        leavePage()
        return
    }
    val selected = it.data?.getStringExtra("result_extra_selected_url").orEmpty()
    if (selected.isNotBlank()) {
        // Map the secure URL picked in the player back to the channel's original URL.
        val original = model.state.value.liveSources
            .firstOrNull { it.url.toSecureMediaUrl() == selected }
            ?.url
            ?: selected
        model.onEvent(MatchDetailUiEvent.LiveQualitySelected(original))
    }
}

/**
 * Closes the chat composer: focus is cleared with force = true, the keyboard is hidden when a
 * controller exists, and the input-mode state is written false through setControlsVisible, which
 * only assigns the value.
 */
internal fun dismissInput(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    isInputModeState: MutableState<Boolean>,
) {
    focusManager.clearFocus(force = true)
    keyboardController?.hide()
    setControlsVisible(isInputModeState, false)
}

private fun isOverlayRequested(state: MutableState<Boolean>): Boolean = state.value
private fun setOverlayRequested(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Starts audio-only live playback for a pause. Every guard must pass: the activity is not
 * finishing, the mode is Live with a URL, no fullscreen launch is pending, the flag passed as
 * isMiniPlayerVisible is false, no floating session is waiting for permission, and no floating
 * session is active. Only the missing-notification-permission outcome is shown to the user; other
 * outcomes are silent.
 */
private fun tryStartLiveAudioOnly(
    context: Context,
    model: MatchDetailViewModel,
    showToast: (String) -> Unit,
    isFullscreen: MutableState<Boolean>,
    isMiniPlayerVisible: MutableState<Boolean>,
    pendingSession: MutableState<FloatingLiveSession?>,
    matchId: String,
) {
    if ((context as? Activity)?.isFinishing == true) return
    val state = model.state.value
    if (
        state.mediaMode != MatchDetailMediaMode.Live ||
        state.mediaUrl.isBlank() ||
        isFullscreen.value ||
        isMiniPlayerVisible.value ||
        pendingSession.value != null ||
        FloatingMediaSession.hasActiveSession()
    ) {
        return
    }
    val outcome = LiveAudioBackground.start(
        context = context,
        matchId = state.matchId.ifBlank { matchId },
        liveUrl = state.mediaUrl.toSecureMediaUrl(),
        title = state.title,
    )
    if (outcome == LiveAudioBackground.StartOutcome.NoNotificationPermission) {
        showToast(context.getString(R.string.match_detail_live_audio_permission_toast))
    }
}

/**
 * Registers the page's lifecycle observer. ON_START marks the page as foreground, clears both
 * blocking flags and stops background audio. ON_PAUSE may start audio-only playback, ON_RESUME
 * stops it again, and ON_STOP marks the page as background and stops the audio only when the
 * activity is finishing.
 */
private fun DisposableEffectScope.observeMatchDetailLifecycle(
    lifecycleOwner: LifecycleOwner,
    model: MatchDetailViewModel,
    context: Context,
    isFullscreen: MutableState<Boolean>,
    isMiniPlayerVisible: MutableState<Boolean>,
    showToast: (String) -> Unit,
    pendingSession: MutableState<FloatingLiveSession?>,
    matchId: String,
): DisposableEffectResult = run {
val lifecycleObserver = LifecycleEventObserver { _, event ->
    when (event) {
        Lifecycle.Event.ON_START -> {
            model.onEvent(MatchDetailUiEvent.ForegroundChanged(true))
            setFullscreen(isFullscreen, false)
            setMiniPlayerVisible(isMiniPlayerVisible, false)
            LiveAudioBackground.stop(context)
        }
        // A pause without a stop (a dialog over the page) ends with a resume, where the inline
        // player takes over again.
        Lifecycle.Event.ON_RESUME -> LiveAudioBackground.stop(context)
        Lifecycle.Event.ON_PAUSE ->
            tryStartLiveAudioOnly(
                context = context,
                model = model,
                showToast = showToast,
                isFullscreen = isFullscreen,
                isMiniPlayerVisible = isMiniPlayerVisible,
                pendingSession = pendingSession,
                matchId = matchId,
            )
        // Background audio is kept running through a normal stop, so live sound continues while
        // the app is in the background.
        Lifecycle.Event.ON_STOP -> {
            model.onEvent(MatchDetailUiEvent.ForegroundChanged(false))
            if ((context as? Activity)?.isFinishing == true) {
                LiveAudioBackground.stop(context)
            }
        }
        else -> Unit
    }
}
lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
// Foreground state is also reported directly at registration time when the lifecycle is already
// started or resumed.
if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
    model.onEvent(MatchDetailUiEvent.ForegroundChanged(true))
}
MatchDetailLifecycleDisposable(lifecycleOwner, lifecycleObserver, model, context)
}

/** Gate tab switches behind the privacy consent. */
internal fun selectTabWithConsent(
    context: android.content.Context,
    model: MatchDetailViewModel,
    tab: MatchDetailTab,
) {
    // TabSelected is sent only from inside the callback given to requireAccepted.
    PrivacyConsentGate.requireAccepted(context) { selectTab(model, tab) }
}

/** Switch to the chosen tab. */
private fun selectTab(
    model: MatchDetailViewModel,
    tab: MatchDetailTab,
) {
    model.onEvent(MatchDetailUiEvent.TabSelected(tab))
}

/**
 * Handles a share choice. A blank share URL stops every option with a message. Copy and browser
 * report the share only when the utility call returns true. WeChat and moments first check that
 * the app is installed, then build a title and share on a coroutine. The matchId parameter is not
 * read in this body.
 */
private fun handleShareOptionClick(
    model: MatchDetailViewModel,
    onShowMessage: (String) -> Unit,
    context: android.content.Context,
    scope: kotlinx.coroutines.CoroutineScope,
    pendingShareChannel: MutableState<String?>,
    state: State<MatchDetailUiState>,
    matchId: String,
    option: ShareOption,
) {
    val shareUrl = model.currentShareUrl()
    if (shareUrl.isBlank()) {
        onShowMessage(context.getString(R.string.match_detail_share_link_unavailable))
        return
    }
    when (option.type) {
        ShareType.COPY_LINK -> {
            if (ShareUtils.copyToClipboard(context, shareUrl)) {
                model.reportMatchShare("copy_link")
            }
        }
        ShareType.BROWSER -> {
            if (ShareUtils.openInBrowser(context, shareUrl)) {
                model.reportMatchShare("browser")
            }
        }
        ShareType.WECHAT, ShareType.MOMENTS -> {
            if (!WechatAuthManager.isWechatInstalled(context)) {
                onShowMessage(context.getString(R.string.match_detail_share_wechat_not_installed))
                return
            }
            val channel = if (option.type == ShareType.WECHAT) "wechat" else "moments"
            // Set before the coroutine starts, so the channel is already in place when a share
            // event reaches the collector.
            pendingShareChannel.value = channel
            val wxScene =
                if (option.type == ShareType.WECHAT) {
                    WechatShareScene.Session
                } else {
                    WechatShareScene.Timeline
                }
            val detail = state.value.detail
            // The UI series wins over the detail's series. The same text is both the share
            // description and the event name in the title.
            val description = state.value.series.ifBlank { detail?.series.orEmpty() }
            // Example: event "Open", players "A" and "B" give the formatted title with players. If
            // any of the three is blank, the trimmed event name is used; if that is blank too, the
            // page title is used, and failing that the no-title string.
            val shareTitle =
                buildMatchShareTitle(
                    eventShortName = description,
                    leftPlayerName = detail?.leftPlayer?.name.orEmpty(),
                    rightPlayerName = detail?.rightPlayer?.name.orEmpty(),
                    fallback =
                        state.value.title.ifBlank {
                            context.getString(R.string.match_detail_share_no_title)
                        },
                    formatWithPlayers = { shortName, left, right ->
                        context.getString(
                            R.string.match_detail_share_title_with_players,
                            shortName,
                            left,
                            right,
                        )
                    },
                )
            // Runs on the composition's scope, so leaving the screen cancels thumbnail loading and
            // the share call.
            scope.launch {
                val launched =
                    try {
                        val thumbBytes =
                            WechatAuthManager.resolveMatchShareThumbnailData(
                                context = context,
                                leftAvatarUrl = detail?.leftPlayer?.avatarUrl.orEmpty(),
                                rightAvatarUrl = detail?.rightPlayer?.avatarUrl.orEmpty(),
                                eventCoverUrl = detail?.eventCoverUrl.orEmpty(),
                            )
                        WechatAuthManager.shareWebPage(
                            context = context,
                            title = shareTitle,
                            description = description,
                            url = shareUrl,
                            scene = wxScene,
                            thumbnailData = thumbBytes,
                        )
                    } catch (cancelled: CancellationException) {
                        pendingShareChannel.value = null
                        throw cancelled
                    } catch (_: Exception) {
                        false
                    }
                if (!launched) {
                    pendingShareChannel.value = null
                    onShowMessage(context.getString(R.string.match_detail_share_launch_failed))
                }
            }
        }
    }
}

/**
 * Closes the more sheet and opens the quality list only when there is more than one source;
 * otherwise the sheet simply closes.
 */
private fun dismissSourcePicker(
    liveSources: List<com.brivirio.billiard.core.data.repository.MatchLiveChannel>,
    sourceMenuExpanded: MutableState<Boolean>,
    sourceListExpanded: MutableState<Boolean>,
) {
    sourceMenuExpanded.value = false
    if (liveSources.size > 1) {
        sourceListExpanded.value = true
    }
}

/**
 * The sheet is hidden before the action runs, so an action that navigates does not leave the sheet
 * flagged open.
 */
private fun dismissAndRun(
    action: () -> Unit,
    sourceMenuExpanded: MutableState<Boolean>,
) {
    sourceMenuExpanded.value = false
    action()
}

/**
 * Hides the dialog, then reports the confirmation to the view model.
 */
private fun confirmSubscribeHint(
    model: MatchDetailViewModel,
    subscribeHintVisible: MutableState<Boolean>,
) {
    subscribeHintVisible.value = false
    model.onEvent(MatchDetailUiEvent.SubscribeHintConfirmed)
}

private fun cancelSubscribeHint(
    model: MatchDetailViewModel,
    subscribeHintVisible: MutableState<Boolean>,
) {
    subscribeHintVisible.value = false
    model.onEvent(MatchDetailUiEvent.SubscribeHintCancelled)
}

/**
 * Opens the matching fullscreen activity. The live branch sets fullscreenLaunched before launch,
 * because the launch pauses this page and tryStartLiveAudioOnly must then see the flag. It also
 * sends only non-blank channels with https URLs. The replay branch passes the start position and
 * the current rate; its result is read by replayPlayerLauncher.
 */
private fun openFullscreenPlayer(
    liveLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: android.content.Context,
    videoLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    state: State<MatchDetailUiState>,
    fullscreenLaunched: MutableState<Boolean>,
    matchId: String,
    lastPlaybackPositionMs: Long,
) {
    if (state.value.mediaMode == MatchDetailMediaMode.Live) {
        fullscreenLaunched.value = true
        val liveUrl = state.value.mediaUrl.toSecureMediaUrl()
        // The series is preferred over the title for the fullscreen heading; the same rule is used
        // for replay.
        val liveTitle = state.value.series.ifBlank { state.value.title }
        val liveMatchId = state.value.matchId.ifBlank { matchId }
        val liveSources =
            state.value.liveSources
                .asSequence()
                .filter { it.url.isNotBlank() }
                .map { channel -> channel.copy(url = channel.url.toSecureMediaUrl()) }
                .toList()
        liveLauncher.launch(
            LiveFullscreenActivity.createIntent(
                context,
                liveUrl,
                liveTitle,
                liveMatchId,
                liveSources,
            ),
        )
    } else {
        val videoPlaybackUrl = state.value.mediaUrl.toSecureMediaUrl()
        val videoMatchId = state.value.matchId.ifBlank { matchId }
        val videoTitle = state.value.series.ifBlank { state.value.title }
        videoLauncher.launch(
            VideoFullscreenActivity.createIntent(
                context = context,
                videoUrl = videoPlaybackUrl,
                startPositionMs = lastPlaybackPositionMs,
                matchId = videoMatchId,
                title = videoTitle,
                playbackRate = state.value.playbackRate,
            ),
        )
    }
}

/**
 * Hands playback to the floating window and leaves the page. In order, it stops inline playback
 * through the view model, stops background audio, starts the floating window and then leaves. A
 * blank id or URL does nothing.
 */
private fun startMiniPlayerAndLeave(
    session: FloatingLiveSession,
    stopInlinePlayback: () -> Unit,
    leavePage: () -> Unit,
) {
    if (session.matchId.isBlank() || session.liveUrl.isBlank()) return
    stopInlinePlayback()
    // Stop background audio and hand playback over to the floating window.
    LiveAudioBackground.stop()
    FloatingLiveWindow.start(session)
    leavePage()
}

// Plays the live or replay video of the match in a box sized to the player area plus the status bar inset.
@Composable
private fun MatchDetailMediaOverlay(
    state: MatchDetailUiState,
    modifier: Modifier = Modifier,
    onRefreshLive: () -> Unit,
    onToggleFullscreen: (Long) -> Unit,
    onBack: () -> Unit,
    onMore: () -> Unit = {},
    onMiniPlayerClick: () -> Unit = {},
    onQualityClick: () -> Unit = {},
    onSpeedClick: () -> Unit = {},
    liveQualityLabel: String = "",
    showLiveQualityAction: Boolean = true,
) {
    // The status-bar height is added to the box height while each player pads itself below the
    // status bar, so the video area itself stays matchDetailPlayerAreaHeight.
    val safeTopPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val speedActionLabel =
        formatInlineReplaySpeedActionLabel(
            playbackRate = state.playbackRate,
        )
    Box(
        modifier =
            modifier
                .height(matchDetailPlayerAreaHeight + safeTopPadding),
    ) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black))
        when (state.mediaMode) {
            MatchDetailMediaMode.Live -> {
                // Live receives the https form of the URL and a reload token for refresh. The back
                // action is passed as null in fullscreen, so the live player shows no back there.
                TxLivePlayerView(
                    title = state.series.ifBlank { stringResource(R.string.match_detail_title) },
                    url = state.mediaUrl.toSecureMediaUrl(),
                    modifier = Modifier.fillMaxSize().statusBarsPadding(),
                    reloadToken = state.liveReloadToken,
                    isFullscreen = state.mediaFullscreen,
                    onRefreshClick = onRefreshLive,
                    onFullscreenToggle = onToggleFullscreen,
                    onBack = onBack.takeIf { !state.mediaFullscreen },
                    onMoreClick = onMore,
                    showMoreButton = true,
                    showFullscreenSideActions = true,
                    showFullscreenQualityAction = showLiveQualityAction,
                    fullscreenQualityLabel = liveQualityLabel,
                    onFullscreenMiniPlayerClick = onMiniPlayerClick,
                    onFullscreenQualityClick = onQualityClick,
                )
            }
            // Replay passes the playback rate through to the player so the inline speed follows
            // the chosen rate.
            MatchDetailMediaMode.Replay -> {
                TxVodPlayerView(
                    title = state.series.ifBlank { stringResource(R.string.match_detail_title) },
                    url = state.mediaUrl,
                    modifier = Modifier.fillMaxSize().statusBarsPadding(),
                    isFullscreen = state.mediaFullscreen,
                    onFullscreenToggle = onToggleFullscreen,
                    onBack = onBack,
                    showMoreButton = true,
                    onMoreClick = onMore,
                    playbackSpeed = state.playbackRate,
                )
            }
            MatchDetailMediaMode.None -> Unit
        }
    }
}

/**
 * Builds the WeChat share title from trimmed parts. The players' format is used only when the
 * event and both names are non-empty; otherwise the event name is used, or the fallback when that
 * is blank.
 */
private fun buildMatchShareTitle(
    eventShortName: String,
    leftPlayerName: String,
    rightPlayerName: String,
    fallback: String,
    formatWithPlayers: (String, String, String) -> String,
): String {
    val safeEvent = eventShortName.trim()
    val safeLeft = leftPlayerName.trim()
    val safeRight = rightPlayerName.trim()
    if (safeEvent.isNotEmpty() && safeLeft.isNotEmpty() && safeRight.isNotEmpty()) {
        return formatWithPlayers(safeEvent, safeLeft, safeRight)
    }
    return safeEvent.ifBlank { fallback }
}

/**
 * Labels the speed action. Within 0.001 of 1.0, the localized speed label is shown. A whole rate
 * such as 2.0 shows "2x", and any other rate such as 1.5 shows "1.5x". The same tolerance decides
 * what counts as whole, so 2.0004 also shows "2x".
 */
@Composable
private fun formatInlineReplaySpeedActionLabel(playbackRate: Float): String =
    if (abs(playbackRate - 1f) < 0.001f) {
        stringResource(MediaR.string.core_media_playback_speed_action)
    } else if (abs(playbackRate - playbackRate.toInt()) < 0.001f) {
        "${playbackRate.toInt()}x"
    } else {
        "${playbackRate}x"
    }

internal fun String.toSecureMediaUrl(): String {
    val raw = trim()
    return if (raw.startsWith("http://", ignoreCase = true)) {
        "https://${raw.substring(7)}"
    } else {
        raw
    }
}

/**
 * Page body under the media overlay. It draws a collapsing header when there is no media, or a
 * player placeholder and score strip when there is, followed by the tab row and a pager whose
 * selection is kept in step with state.selectedTab in both directions. The header collapse is
 * driven by a nested scroll connection shared with every page.
 */
@Composable
internal fun MatchDetailContent(
    modifier: Modifier,
    state: MatchDetailUiState,
    isInputMode: Boolean,
    onDismissInput: () -> Unit,
    onInputModeChange: (Boolean) -> Unit,
    onTabSelected: (MatchDetailTab) -> Unit,
    onRetryMessage: (String) -> Unit,
    onRetryChat: () -> Unit,
    onRetryChatHistory: () -> Unit,
    onLoadPreviousChatHistory: () -> Unit,
    onRetryLiveTimeline: () -> Unit,
    onRefreshLiveTab: () -> Unit,
    onLoadMoreLiveTimeline: () -> Unit,
    onRetryLoadMoreLiveTimeline: () -> Unit,
    onRetryPlayerStats: () -> Unit,
    onRetryMatchRecord: () -> Unit,
    onMatchRecordClick: (String) -> Unit,
    onMatchRecordMediaClick: (String, Boolean, Boolean) -> Unit,
    onPlayerClick: (String) -> Unit,
    onSupportClick: (String) -> Unit,
    onDraftChanged: (String) -> Unit,
    onSendMessage: () -> Unit,
    onWatchLive: () -> Unit,
    onWatchReplay: () -> Unit,
    onBack: () -> Unit,
    onShareClick: () -> Unit,
    onReservedClick: () -> Unit
) {
    // 页内输入模式状态。
    var inputModeActive by remember { mutableStateOf(false) }
    val onInputModeStateChange: (Boolean) -> Unit = remember { { value: Boolean -> inputModeActive = value } }
    // Nothing is drawn until the detail is loaded; this return comes after the remember calls
    // above it.
    val detail = state.detail ?: return
    val tabs = state.tabs
    // Same rule the screen uses to show the media overlay, so the placeholder and the overlay
    // appear together.
    val hasMedia = state.mediaMode != MatchDetailMediaMode.None && state.mediaUrl.isNotBlank()
    // 读取状态栏高度。
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    val density = LocalDensity.current
    // 详情页的折叠状态与滚动连接器绑定在一起。
    val collapseState = remember { MatchDetailCollapseState() }
    // Remembered per collapse state, so each page shares one connection and one offset.
    val connection = remember(collapseState) { collapseState.nestedScrollConnection() }
    // 折叠距离包含状态栏占位。
    val statusPx = with(density) { statusBarTop.toPx() }
    // Example: a player area of 220dp plus a 30dp status bar at density 3 gives 750px; the status
    // bar alone gives 90px.
    val playerAreaPx = with(density) { (matchDetailPlayerAreaHeight + statusBarTop).toPx() }
    // 有媒体时常驻视频区域，不能把头部状态栏/返回按钮交给滚动折叠处理。
    val maxCollapsePx = if (hasMedia) 0f else playerAreaPx
    // 组合完成后同步最大折叠高度。
    SideEffect {
        // Runs after each composition. When the range shrinks, an offset beyond the new limit is
        // pulled back. Example: an offset of -600 with a new maximum of 0 is reset to 0.
        collapseState.maxCollapsePx = maxCollapsePx
        if (collapseState.offsetPx < -maxCollapsePx) {
            collapseState.offsetPx = -maxCollapsePx
        }
    }

    // 媒体显示状态变化时，复位滚动折叠进度。
    LaunchedEffect(hasMedia) {
        // Switching media on or off restarts from the fully expanded header.
        collapseState.offsetPx = 0f
    }

    // 头部剩余高度：完全展开时等于 playerAreaPx，完全折叠时为 0。
    val expandedProgress = (collapseState.offsetPx + playerAreaPx).coerceIn(0f, playerAreaPx)
    // 仅在头部折叠进状态栏区域后填充状态栏。
    val collapsedStatusInset = with(density) {
        (if (hasMedia) 0f else (statusPx - expandedProgress).coerceAtLeast(0f)).toDp()
    }

    // 状态栏图标颜色随头部折叠切换；全屏时不修改系统栏外观。
    val context = LocalContext.current
    // Dark status icons are chosen only without media and once the visible header is no taller
    // than the status bar; isAppearanceLightStatusBars true means dark icons on a light bar.
    val useDarkStatusContent = hasMedia.not() && expandedProgress <= statusPx
    SideEffect {
        if (!state.mediaFullscreen) {
            (context as? Activity)?.window?.let { window ->
                WindowInsetsControllerCompat(window, window.decorView)
                    .isAppearanceLightStatusBars = useDarkStatusContent
            }
        }
    }
    // 离开页面时恢复状态栏外观。
    DisposableEffect(context) {
        // On leaving, dark status icons are always restored, whatever the header state was.
        onDispose {
            (context as? Activity)?.window?.let { window ->
                WindowInsetsControllerCompat(window, window.decorView)
                    .isAppearanceLightStatusBars = true
            }
        }
    }

    // ==================== 多标签头部 + Pager ====================
    // 滑动翻页与点击标签时都会调用 onTabSelected。
    val pagerState = rememberPagerState(initialPage = 0) { tabs.size.coerceAtLeast(1) }
    val scope = rememberCoroutineScope()
    // rememberUpdatedState lets the long-running collector below read the newest tabs and
    // selection without restarting the effect.
    val currentTabs by rememberUpdatedState(tabs)
    val currentTab by rememberUpdatedState(state.selectedTab)

    // 状态 -> Pager：启动时跳到当前选中标签所在页，仅在页码不同时跳转。
    LaunchedEffect(pagerState, tabs) {
        // A list with fewer than two tabs needs no alignment. A selected tab missing from the list
        // maps to index -1, which is coerced to page 0.
        if (tabs.size >= 2) {
            val targetIndex = tabs.indexOfFirst { it.tab == currentTab }.coerceAtLeast(0)
            if (pagerState.currentPage != targetIndex) {
                pagerState.scrollToPage(targetIndex)
            }
        }
        // Pager -> 状态：settledPage 变化时（跳过首个值）通知 onTabSelected。
        snapshotFlow { pagerState.settledPage }
            .distinctUntilChanged()
            .drop(1)
            .collect { page ->
                val tab = currentTabs.getOrNull(page)?.tab
                // Reports only a different tab, so a page change caused by the state itself is not
                // echoed back to the view model.
                if (tab != null && tab != currentTab) {
                    onTabSelected(tab)
                }
            }
    }

    // 标签点击：通知 onTabSelected 并驱动 Pager 跳页。
    val onTabClick: (MatchDetailTab) -> Unit = { tab ->
        onTabSelected(tab)
        if (tabs.size >= 2) {
            val targetIndex = tabs.indexOfFirst { it.tab == tab }
            if (targetIndex >= 0 && targetIndex != pagerState.currentPage) {
                scope.launch { pagerState.scrollToPage(targetIndex) }
            }
        }
    }

    Column(modifier = modifier.fillMaxSize().background(MatchDetailTokens.pageBackground)) {
        if (hasMedia) {
            // 有媒体时为播放器区域预留占位高度。
            Box(modifier = Modifier.fillMaxWidth().height(matchDetailPlayerAreaHeight + statusBarTop))
            // 播放器下方显示比分条。
            MatchLiveScoreStrip(detail = detail, onPlayerClick = onPlayerClick, onSupportClick = onSupportClick)
        } else {
            val mediaTitle = state.series.ifBlank { stringResource(R.string.match_detail_title) }
            CollapsingMatchHeader(
                visibleHeight = with(density) { expandedProgress.toDp() },
                collapseState = collapseState
            ) {
                MatchDetailHeader(
                    title = mediaTitle,
                    detail = detail,
                    onBack = onBack,
                    onPlayerClick = onPlayerClick,
                    onWatchLive = onWatchLive,
                    onWatchReplay = onWatchReplay,
                    onShareClick = onShareClick,
                    onReservedClick = onReservedClick
                )
            }
        }

        // 展开时不占高度；折叠后填充状态栏，保持底部内容延续统一背景。
        if (collapsedStatusInset > 0.dp) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(collapsedStatusInset)
                    .background(MatchDetailTokens.pageBackground)
            )
        }

        // The tab row fills its container, so the strip gets the tab bar's fixed height and the pager keeps the rest.
        Box(modifier = Modifier.fillMaxWidth().height(MatchDetailTabLayout.height)) {
            // compact is false here, so tabs share the width equally and show the selection
            // indicator.
            MatchTabs(false, tabs, state.selectedTab) { matchTabItemClick(onTabClick, it) }
        }
        Box(modifier = Modifier
            .fillMaxWidth()
            .weight(1f)) {
            if (tabs.isEmpty()) {
                // Even with no tabs, the area takes part in nested scrolling through the collapse
                // connection.
                CollapseDragHost(modifier = Modifier.fillMaxSize().nestedScroll(connection)) { }
            } else {
                // 单页或输入模式下禁用横向滑动。
                val pagerUserScrollEnabled = tabs.size >= 2 && !isInputMode
                // One neighbouring page is kept composed only when there is a neighbour to swipe
                // to.
                val pagerBeyondViewportPageCount = if (tabs.size >= 2) 1 else 0
                HorizontalPager(
                    state = pagerState,
                    // 下方直接使用外层 weight 约束后的可用高度。
                    modifier = Modifier.fillMaxSize(),
                    beyondViewportPageCount = pagerBeyondViewportPageCount,
                    userScrollEnabled = pagerUserScrollEnabled,
                    // 按稳定的标签标识保存状态，而不是按容易变化的页码索引。
                    key = { index -> tabs.getOrNull(index)?.tab ?: index }
                ) { page ->
                    MatchDetailPage(
                        tabs, page, state, detail,
                        chatInputScrimVisible = isInputMode,
                        collapseConnection = connection,
                        onRefresh = onRefreshLiveTab,
                        onMatchRecordRetry = onRetryMatchRecord,
                        onMatchRecordClick = onMatchRecordClick,
                        onMatchRecordMediaClick = onMatchRecordMediaClick,
                        onLiveFirst = onLoadMoreLiveTimeline,
                        onLiveSecond = onRetryLiveTimeline,
                        onLiveThird = onRetryLoadMoreLiveTimeline,
                        onPlayerStatsAction = onRetryPlayerStats,
                        onDraftChange = onDraftChanged,
                        onSendClick = onSendMessage,
                        onInputModeChange = { onInputModeStateChange(it); onInputModeChange(it) },
                        onScrimClick = onDismissInput,
                        onChatRetry = onRetryChat,
                        onRetryMessage = onRetryMessage,
                        onLoadPrevious = onLoadPreviousChatHistory,
                        onRetryHistory = onRetryChatHistory,
                    )
                }
            }
        }

    }
}

// Page content of the match detail pager: one layout per tab (chat room, live, match record, player stats).
@Composable
private fun MatchDetailPage(
    tabs: List<MatchDetailTabUiModel>,
    page: Int,
    state: MatchDetailUiState,
    detail: MatchDetail,
    chatInputScrimVisible: Boolean,
    collapseConnection: NestedScrollConnection,
    onRefresh: () -> Unit,
    onMatchRecordRetry: () -> Unit,
    onMatchRecordClick: (String) -> Unit,
    onMatchRecordMediaClick: (String, Boolean, Boolean) -> Unit,
    onLiveFirst: () -> Unit,
    onLiveSecond: () -> Unit,
    onLiveThird: () -> Unit,
    onPlayerStatsAction: () -> Unit,
    onDraftChange: (String) -> Unit,
    onSendClick: () -> Unit,
    onInputModeChange: (Boolean) -> Unit,
    onScrimClick: () -> Unit,
    onChatRetry: () -> Unit,
    onRetryMessage: (String) -> Unit,
    onLoadPrevious: () -> Unit,
    onRetryHistory: () -> Unit,
) {
    // Needs a non-empty tab list: MatchDetailContent builds the pager only when tabs is not empty.
    // A page index past the list falls back to the first tab.
    when (tabs.getOrNull(page)?.tab ?: tabs.first().tab) {
        MatchDetailTab.ChatRoom -> {
            val connectionState = state.chatConnectionState
            val chatAvailable = detail.chatRoomAvailable
            val failedChatState = connectionState as? ChatConnectionState.Failed
            // Failed shows the failure text and Reconnecting the reconnect text; any other
            // connection state has no banner.
            val chatBannerRes = when {
                failedChatState != null -> R.string.match_detail_chat_connection_failed
                connectionState == ChatConnectionState.Reconnecting -> R.string.match_detail_chat_reconnecting
                else -> null
            }
            // The banner appears only over existing messages; with no messages, the full-page
            // loading or error views below take its place.
            val showChatBanner = state.chatMessages.isNotEmpty() && chatBannerRes != null
            // Remembered so the scrim's clickable keeps the same source across recompositions; it
            // is drawn with no indication.
            val dismissChatInput = remember { MutableInteractionSource() }
            Box(modifier = Modifier.fillMaxSize().nestedScroll(collapseConnection)) {
                // This scrim is drawn behind the content. A second, clickable scrim over the
                // message area closes input mode on tap, and the composer below sits outside both.
                if (chatInputScrimVisible) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MatchChatInputScrim),
                    )
                }
                Column(modifier = Modifier.fillMaxSize()) {
                    Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            HorizontalDivider(modifier = Modifier.height(8.dp), thickness = 8.dp, color = BilliardPalette.background)
                            if (tabs.any { it.tab == MatchDetailTab.ChatRoom }) {
                                Surface(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = BilliardTheme.dimens.spacingSmall),
                                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusSmall),
                                    color = MatchDetailTokens.chatNoticeBackground,
                                ) {
                                    Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                                        Icon(imageVector = Icons.Outlined.Campaign, contentDescription = null, tint = BilliardTheme.colors.primary, modifier = Modifier.padding(vertical = 2.dp).size(13.dp))
                                        Text(
                                            text = stringResource(R.string.match_detail_chat_notice_body),
                                            style = BilliardTheme.typography.labelExtraSmall.copy(color = MatchDetailTokens.chatNoticeText, lineHeight = 15.sp, fontSize = 10.5.sp),
                                            modifier = Modifier.weight(1f),
                                            maxLines = 2,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                }
                            }
                            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                                Column(modifier = Modifier.fillMaxSize()) {
                                    Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                                        // && binds tighter than ||, so this reads: connecting, or
                                        // history loading, or connected with no page loaded and no
                                        // history error, and in every case no messages. Example:
                                        // Connected with page 0, no error and an empty list shows
                                        // the loader.
                                        if ((connectionState == ChatConnectionState.Connecting || state.chatHistoryLoading || connectionState == ChatConnectionState.Connected && state.chatHistoryPageNum < 1 && state.chatHistoryError == null) && state.chatMessages.isEmpty()) {
                                            CollapseDragHost(modifier = Modifier.fillMaxSize()) {
                                                BilliardLoadingContent(modifier = Modifier.fillMaxSize())
                                            }
                                        } else if (failedChatState != null && state.chatMessages.isEmpty()) {
                                            CollapseDragHost(modifier = Modifier.fillMaxSize()) {
                                                BilliardErrorContent(error = failedChatState.error, onRetry = onChatRetry, modifier = Modifier.fillMaxSize().padding(horizontal = BilliardTheme.dimens.spacingExtraLarge), backgroundColor = BilliardTheme.colors.surface)
                                            }
                                        } else if (state.chatHistoryError != null && state.chatMessages.isEmpty()) {
                                            CollapseDragHost(modifier = Modifier.fillMaxSize()) {
                                                BilliardErrorContent(error = state.chatHistoryError, onRetry = onRetryHistory, modifier = Modifier.fillMaxSize().padding(horizontal = BilliardTheme.dimens.spacingExtraLarge), backgroundColor = BilliardTheme.colors.surface)
                                            }
                                        } else {
                                            MatchChatPanel(
                                                messages = state.chatMessages,
                                                onRetry = onRetryMessage,
                                                canRetrySend = chatAvailable,
                                                historyReady = state.chatHistoryPageNum >= 1,
                                                isLoadingPrevious = state.chatHistoryLoading || state.chatHistoryLoadingPrevious,
                                                loadPreviousError = state.chatHistoryLoadPreviousError ?: state.chatHistoryError,
                                                onLoadPrevious = onLoadPrevious,
                                                onRetryLoadPrevious = onRetryHistory,
                                                modifier = Modifier.fillMaxSize(),
                                            )
                                        }
                                    }
                                    if (showChatBanner) {
                                        // showChatBanner already requires chatBannerRes to be
                                        // non-null.
                                        MatchChatStatusBanner(message = stringResource(checkNotNull(chatBannerRes)), isError = failedChatState != null, onRetry = onChatRetry)
                                    }
                                }
                            }
                        }
                        if (chatInputScrimVisible) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(MatchChatInputScrim)
                                    .clickable(
                                        interactionSource = dismissChatInput,
                                        indication = null,
                                        onClick = onScrimClick,
                                    ),
                            )
                        }
                    }
                    // The composer is shown only when the room is available, and accepts sending
                    // only while connected.
                    if (chatAvailable && tabs.any { it.tab == MatchDetailTab.ChatRoom }) {
                        MatchBottomComposer(
                            value = state.draftMessage,
                            onValueChange = onDraftChange,
                            onSend = onSendClick,
                            enabled = connectionState == ChatConnectionState.Connected,
                            onInputModeChange = onInputModeChange,
                        )
                    }
                }
            }
        }

        MatchDetailTab.Live -> {
            // Shows the refresh indicator while either the tab refresh or the timeline refresh is
            // running.
            BilliardPullToRefreshBox(
                isRefreshing = state.liveTabRefreshing || state.liveTimeline.isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                // Runs in the refresh box's content scope.
                MatchDetailContentPullRefreshBox(collapseConnection, detail, state, onLiveFirst, onLiveSecond, onLiveThird)
            }
        }
        MatchDetailTab.MatchRecord -> MatchRecordPanel(
            modifier = Modifier.fillMaxSize().nestedScroll(collapseConnection),
            detail = detail,
            loading = state.matchRecordLoading,
            loaded = state.matchRecordLoaded,
            error = state.matchRecordError,
            groups = state.matchRecordGroups,
            onRetry = onMatchRecordRetry,
            onBattleClick = onMatchRecordClick,
            onBattleMediaClick = onMatchRecordMediaClick,
        )
        MatchDetailTab.PlayerStats -> MatchPlayerStatsPanel(
            modifier = Modifier.fillMaxSize().nestedScroll(collapseConnection),
            detail = detail,
            loading = state.playerStatsLoading,
            loaded = state.playerStatsLoaded,
            error = state.playerStatsError,
            rows = state.playerStatRows,
            onRetry = onPlayerStatsAction,
        )
    }
}

// Tab row of the match detail screen: one column per tab, with a title and, when not
// compact, a selection indicator below it.
@Composable
private fun MatchTabs(
    compact: Boolean,
    tabs: List<MatchDetailTabUiModel>,
    selectedTab: MatchDetailTab,
    onTabSelected: (MatchDetailTabUiModel) -> Unit,
) {
    // The row fills its parent's fixed-height box. Non-compact tabs each take an equal weight,
    // while compact tabs are placed from the start with a fixed touch width.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .then(if (compact) Modifier.padding(start = BilliardTheme.dimens.spacingLarge) else Modifier),
        horizontalArrangement = if (compact) Arrangement.Start else Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        tabs.forEach { tab ->
            val title = tab.titleOverride ?: stringResource(defaultTitleRes(tab.tab))
            val isSelected = tab.tab == selectedTab
            // Each tab animates its own indicator opacity over 180 ms, so the old tab fades out
            // while the new one fades in.
            val indicatorAlpha by animateFloatAsState(
                targetValue = if (isSelected) 1f else 0f,
                animationSpec = tween(180),
                label = "match_detail_tab_indicator",
            )
            Column(
                modifier = if (compact) Modifier else Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Box(
                    modifier = Modifier
                        .then(if (compact) Modifier.width(MatchDetailTabLayout.touchWidth) else Modifier.fillMaxWidth())
                        .height(MatchDetailTabLayout.indicatorTop)
                        .clickable(onClick = remember(onTabSelected, tab) { { onTabSelected(tab) } }),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = title,
                        color = when {
                            // Compact tabs are always black and bold; otherwise the colour and
                            // weight follow the selection.
                            compact -> Color.Black
                            isSelected -> MatchDetailTokens.tabSelected
                            else -> MatchDetailTokens.tabUnselected
                        },
                        maxLines = 1,
                        style = BilliardTheme.typography.subtitle700.copy(
                            fontWeight = if (isSelected || compact) FontWeight.Bold else FontWeight.Normal,
                        ).asSingleLine(),
                    )
                }
                if (!compact) {
                    Box(
                        modifier = Modifier
                            .width(BilliardTheme.dimens.offset10)
                            .height(MatchDetailTabLayout.indicatorHeight)
                            .alpha(indicatorAlpha)
                            .clip(RoundedCornerShape(BilliardTheme.dimens.offset2))
                            .background(BilliardPalette.color12B978),
                    )
                }
            }
        }
    }
}

// Forwards a tab click to the selection callback with the clicked tab.
private fun matchTabItemClick(onTabSelected: (MatchDetailTab) -> Unit, item: MatchDetailTabUiModel) {
    onTabSelected(item.tab)
}

/**
 * Default title resource for each tab, used only when the model has no override.
 */
private fun defaultTitleRes(tab: MatchDetailTab): Int {
    return when (tab) {
        MatchDetailTab.Live -> R.string.match_detail_tab_live
        MatchDetailTab.MatchRecord -> R.string.match_detail_tab_match_record
        MatchDetailTab.ChatRoom -> R.string.match_detail_tab_chat
        MatchDetailTab.PlayerStats -> R.string.match_detail_tab_stats
    }
}

private fun matchDetailScreenState(state: State<MatchDetailUiState>): MatchDetailUiState = state.value

internal fun assignString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun updateSession(state: MutableState<FloatingLiveSession>, value: FloatingLiveSession) {
    state.value = value
}

private fun readFloatState(state: State<Float>): Float = state.value

/**
 * Maps each toast code to its localized text. Because this when is an expression, every code must
 * have a branch, so a new code fails to compile until it gets its string.
 */
internal fun MatchDetailToastCode.toMessage(context: Context): String = when (this) {
    MatchDetailToastCode.Subscribed -> context.getString(R.string.match_detail_toast_subscribed)
    MatchDetailToastCode.BookingSuccess -> context.getString(R.string.match_booking_success)
    MatchDetailToastCode.BookingCancelled -> context.getString(R.string.match_booking_cancelled)
    MatchDetailToastCode.BookingFailed -> context.getString(R.string.match_booking_failed)
    MatchDetailToastCode.ShareComingSoon -> context.getString(R.string.match_detail_toast_share_coming_soon)
    MatchDetailToastCode.FeedbackComingSoon -> context.getString(R.string.match_detail_toast_feedback_coming_soon)
    MatchDetailToastCode.FeatureInProgress -> context.getString(R.string.match_detail_toast_feature_in_progress)
    MatchDetailToastCode.MessageTooLong -> context.getString(R.string.match_detail_chat_message_too_long)
    MatchDetailToastCode.Muted -> context.getString(R.string.match_detail_chat_muted)
    MatchDetailToastCode.PostingPermissionUnavailable ->
        context.getString(R.string.match_detail_chat_posting_permission_unavailable)
    MatchDetailToastCode.PlayerProfileUnavailable -> context.getString(R.string.match_player_profile_fetching)
    MatchDetailToastCode.SendFailed -> context.getString(R.string.match_detail_toast_send_failed)
    MatchDetailToastCode.ChatRoomClosed -> context.getString(R.string.match_detail_chat_closed)
    MatchDetailToastCode.Sent -> context.getString(R.string.match_detail_toast_sent)
    MatchDetailToastCode.NoLiveSource -> context.getString(R.string.match_detail_live_source_empty)
    MatchDetailToastCode.LiveEnded -> context.getString(R.string.match_detail_toast_live_ended)
    MatchDetailToastCode.RefreshFailed -> context.getString(R.string.match_refresh_failed)
    MatchDetailToastCode.SupportSuccess -> context.getString(R.string.match_detail_support_success)
    MatchDetailToastCode.SupportFailed -> context.getString(R.string.match_detail_support_failed)
    MatchDetailToastCode.SupportAlready -> context.getString(R.string.match_detail_support_already)
    MatchDetailToastCode.SupportNotAvailable -> context.getString(R.string.match_detail_support_not_available)
    MatchDetailToastCode.CurrentMatch -> context.getString(R.string.match_detail_match_record_current_match)
}
