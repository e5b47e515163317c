package com.brivirio.billiard.core.media

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import kotlinx.coroutines.delay

internal val PreviewFloatingLiveSession = FloatingLiveSession(
    matchId = "preview-match-1",
    liveUrl = "https://example.com/live.m3u8",
    title = "预览比赛直播"
)

@Composable
internal fun FloatingLiveMiniPlayerContent(
    session: FloatingLiveSession,
    onClose: () -> Unit,
    onExpand: () -> Unit,
    onDrag: (Float, Float) -> Unit,
    onDragEnd: () -> Unit
) {
    // Starts hidden, so the mini player first shows only video and the badge; a tap reveals the
    // close and expand buttons.
    var controlsVisible by remember { mutableStateOf(false) }
    // Raised each time a tap shows the controls, so every show gives the effect below a new key
    // pair. For example, the first tap gives (true, 1), the timeout gives (false, 1), and the next
    // tap gives (true, 2).
    var controlsTick by remember { mutableIntStateOf(0) }

    // Hide the controls again 3 s after they were shown; each tap that shows them restarts the timer.
    LaunchedEffect(controlsVisible, controlsTick) {
        // Hiding, whether by tap or timeout, changes the keys and cancels any pending delay. This
        // run then ends at once, so a stale timer never hides freshly shown controls.
        if (!controlsVisible) return@LaunchedEffect
        delay(3_000)
        controlsVisible = false
    }

    // The clip and border share one rounded shape, so the video and every overlay are cut to the
    // same corners as the outline.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
            .border(
                width = 0.5.dp,
                color = Color.White.copy(alpha = 0.2f),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
            )
            .background(Color.Black)
    ) {
        // Both branches take their stream address from session.liveUrl; only the player type and
        // its options differ by kind.
        when (session.kind) {
            // A live playback error calls onClose, so a failed stream dismisses the floating
            // window instead of leaving a dead frame.
            FloatingMediaKind.Live -> TxLivePlayerView(
                title = "",
                url = session.liveUrl,
                modifier = Modifier.fillMaxSize(),
                showControlsOverlay = false,
                fillMode = TxLiveFillMode.Fill,
                onBack = null,
                showFullscreenButton = false,
                onPlaybackError = onClose
            )

            // Replay resumes at the session's saved position and speed, so moving a replay into
            // the mini player continues where it was.
            FloatingMediaKind.Replay -> TxVodPlayerView(
                title = "",
                url = session.liveUrl,
                modifier = Modifier.fillMaxSize(),
                showControls = false,
                showFullscreenButton = false,
                initialPositionMs = session.positionMs,
                playbackSpeed = session.playbackRate
            )
        }

        // This layer is declared below the gesture layer, so it draws beneath it.
        AnimatedVisibility(
            visible = controlsVisible,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Unit
        }

        // Transparent layer on top of the player: taps toggle the controls, drags move the window.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(session.matchId, session.liveUrl, session.kind) {
                    // Each tap flips visibility, so a tap while the controls are shown hides them
                    // early; only a tap that shows them bumps the tick.
                    detectTapGestures(
                        onTap = {
                            controlsVisible = !controlsVisible
                            if (controlsVisible) {
                                controlsTick++
                            }
                        }
                    )
                }
                .pointerInput(session.matchId, session.liveUrl, session.kind) {
                    // Runs in its own pointerInput block beside the tap detector, and is restarted
                    // with it whenever the match, URL or kind keys change.
                    detectDragGestures(
                        onDragEnd = onDragEnd,
                        onDragCancel = onDragEnd
                    ) { change, dragAmount ->
                        change.consume()
                        // Passes per-event pixel deltas, not a total offset; the caller is
                        // expected to add them up. Consuming the change keeps the drag from also
                        // being read as a tap.
                        onDrag(dragAmount.x, dragAmount.y)
                    }
                }
        )

        // Drawn after the gesture layer, so it sits on top; Replay picks the replay badge and Live
        // picks the live badge.
        Text(
            text = stringResource(
                if (session.kind == FloatingMediaKind.Replay) {
                    R.string.core_media_replay_badge
                } else {
                    R.string.core_media_live_badge
                }
            ),
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 12.dp, bottom = 12.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 12.sp
        )

        // Declared after the gesture layer, so the button is above it and its clickable takes taps
        // in its own area.
        AnimatedVisibility(
            visible = controlsVisible,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 12.dp, top = 12.dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Tapping this box calls onClose directly, with no confirmation.
            Box(
                modifier = Modifier.clickable(onClick = onClose),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(id = com.brivirio.billiard.core.ui.R.drawable.ic_delete),
                    contentDescription = stringResource(R.string.core_media_mini_player_close),
                    modifier = Modifier.size(16.dp),
                    tint = Color.White
                )
            }
        }

        AnimatedVisibility(
            visible = controlsVisible,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 12.dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Tapping this box calls onExpand, leaving the caller to decide how the full player
            // opens.
            Box(
                modifier = Modifier.clickable(onClick = onExpand),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_floating_close),
                    contentDescription = stringResource(R.string.core_media_mini_player_expand),
                    modifier = Modifier.size(16.dp),
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Shows the content in the app theme with the fixed preview session and no-op callbacks, so taps
 * and drags in the preview change only local control state.
 */
@Preview
@Composable
private fun PreviewFloatingLiveMiniPlayerDefault() {
    BilliardTheme {
        FloatingLiveMiniPlayerContent(
            session = PreviewFloatingLiveSession,
            onClose = {},
            onExpand = {},
            onDrag = { _, _ -> },
            onDragEnd = {}
        )
    }
}
