package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.media.R as MediaR
import com.brivirio.billiard.core.media.TxLivePlayerView
import com.brivirio.billiard.core.media.TxVodPlayerView
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.matchDetailPlayerAreaHeight
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState
import kotlin.math.abs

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
    val safeTopPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val speedActionLabel =
        formatInlineReplaySpeedActionLabel(
            playbackRate = state.playbackRate,
        )
    // Height adds the status bar inset because the players below apply statusBarsPadding, so the
    // video keeps the full matchDetailPlayerAreaHeight beneath the bar.
    Box(
        modifier =
            modifier
                .height(matchDetailPlayerAreaHeight + safeTopPadding),
    ) {
        // Drawn first so the inset strip and any unfilled area stay black, including when no media
        // is shown.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black))
        when (state.mediaMode) {
            // Only the live player's URL goes through toSecureMediaUrl. Back is hidden while
            // fullscreen.
            MatchDetailMediaMode.Live -> {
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
    // The player-based title needs all three parts non-blank after trimming. Otherwise it falls
    // back to the event name alone, or to fallback when that is blank too.
    if (safeEvent.isNotEmpty() && safeLeft.isNotEmpty() && safeRight.isNotEmpty()) {
        return formatWithPlayers(safeEvent, safeLeft, safeRight)
    }
    return safeEvent.ifBlank { fallback }
}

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
