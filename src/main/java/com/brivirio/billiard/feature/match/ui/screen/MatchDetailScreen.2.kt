package com.brivirio.billiard.feature.match.ui.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.brivirio.billiard.core.media.FloatingLiveSession
import com.brivirio.billiard.core.media.FloatingMediaKind
import com.brivirio.billiard.core.media.FloatingMediaSession
import com.brivirio.billiard.core.media.LiveAudioBackground
import com.brivirio.billiard.core.media.OverlayPermission
import com.brivirio.billiard.core.media.activity.VideoPlaybackState
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel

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
private fun isFullscreen(state: MutableState<Boolean>): Boolean = state.value
private fun setFullscreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isMiniPlayerVisible(state: MutableState<Boolean>): Boolean = state.value
private fun setMiniPlayerVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onOverlayPermissionResult(
    context: Context,
    leavePage: () -> Unit,
    showToast: (String) -> Unit,
    pendingSession: MutableState<FloatingLiveSession?>,
    model: MatchDetailViewModel,
    it: ActivityResult,
) {
    // The session is cleared before the permission check, so it is used at most once whatever the
    // result.
    val session = pendingSession.value
    setPendingSession(pendingSession, null)
    // The result code is not consulted. The overlay permission is queried again, because that is
    // what decides whether the mini player can start.
    if (session != null && OverlayPermission.canDrawOverlays(context)) {
        startMiniPlayerAndLeave(
            session = session,
            stopInlinePlayback = { model.onEvent(MatchDetailUiEvent.MediaBackClicked) },
            leavePage = leavePage,
        )
    } else if (session != null) {
        // The toast only appears when a session was waiting. A result with nothing pending is
        // ignored.
        showToast(context.getString(R.string.match_detail_overlay_permission_required))
    }
}

private fun startInlineMiniPlayer(
    context: Context,
    overlayLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    leavePage: () -> Unit,
    uiState: State<MatchDetailUiState>,
    matchId: String,
    pendingSession: MutableState<FloatingLiveSession?>,
    model: MatchDetailViewModel,
) {
    // The session is built from the current UI state. The matchId passed in is used only when the
    // state's id is blank.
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
        fromPositionMs = if (uiState.value.mediaMode == MatchDetailMediaMode.Replay) {
            VideoPlaybackState.lastPosition
        } else {
            0L
        },
    )
    // Nothing is launched or stored without both an id and a URL.
    if (session.matchId.isBlank() || session.liveUrl.isBlank()) return
    if (!OverlayPermission.canDrawOverlays(context)) {
        // The session is kept here so onOverlayPermissionResult can start it once the user returns
        // from the settings screen.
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

private fun onMiniPlayerResult(
    model: MatchDetailViewModel,
    leavePage: () -> Unit,
    isFullscreen: MutableState<Boolean>,
    it: ActivityResult,
) {
    // Fullscreen is reset for every result, including cancelled ones, since the player screen has
    // closed.
    setFullscreen(isFullscreen, false)
    if (it.resultCode != Activity.RESULT_OK) return
    // The player already started the mini player itself, so inline playback is stopped and this
    // page is left.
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

private fun dismissInput(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    controlsVisible: MutableState<Boolean>,
) {
    // force = true clears focus even if the focused node would refuse to release it.
    focusManager.clearFocus(force = true)
    keyboardController?.hide()
    setControlsVisible(controlsVisible, false)
}

private fun isOverlayRequested(state: MutableState<Boolean>): Boolean = state.value
private fun setOverlayRequested(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun tryStartLiveAudioOnly(
    context: Context,
    model: MatchDetailViewModel,
    showToast: (String) -> Unit,
    isFullscreen: MutableState<Boolean>,
    isMiniPlayerVisible: MutableState<Boolean>,
    pendingSession: MutableState<FloatingLiveSession?>,
    matchId: String,
) {
    // A finishing activity must not start background audio that would outlive the page.
    if ((context as? Activity)?.isFinishing == true) return
    val state = model.state.value
    // Background audio runs only for live media with a URL. It is skipped while fullscreen, the
    // mini player, an overlay request or another floating session is active, because those take
    // over playback.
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
    // Other outcomes are silent; only a missing notification permission is reported.
    if (outcome == LiveAudioBackground.StartOutcome.NoNotificationPermission) {
        showToast(context.getString(R.string.match_detail_live_audio_permission_toast))
    }
}

private fun DisposableEffectScope.disposableLifecycleEffect(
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
        // Back in the foreground, the inline player takes over again, so background audio stops
        // and the fullscreen and mini flags are reset.
        Lifecycle.Event.ON_START -> {
            model.onEvent(MatchDetailUiEvent.ForegroundChanged(true))
            setFullscreen(isFullscreen, false)
            setMiniPlayerVisible(isMiniPlayerVisible, false)
            LiveAudioBackground.stop(context)
        }
        // Background audio is attempted on ON_PAUSE, while the fullscreen, mini-player and pending
        // flags still describe why the page is leaving.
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
        Lifecycle.Event.ON_STOP -> {
            model.onEvent(MatchDetailUiEvent.ForegroundChanged(false))
            // Audio started on pause keeps running after stop unless the activity is finishing.
            if ((context as? Activity)?.isFinishing == true) {
                LiveAudioBackground.stop(context)
            }
        }
        else -> Unit
    }
}
lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
    model.onEvent(MatchDetailUiEvent.ForegroundChanged(true))
}
// Background audio is tied to this screen and stops when it leaves composition.
onDispose {
    lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    model.onEvent(MatchDetailUiEvent.ForegroundChanged(false))
    LiveAudioBackground.stop(context)
}
}
