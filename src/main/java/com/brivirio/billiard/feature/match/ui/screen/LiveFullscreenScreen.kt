/*
 * Shows a live stream full screen and lets the viewer switch stream lines, move playback into a
 * floating mini window, or keep listening to audio in the background. The chosen line URL lives in
 * selectedUrl, which starts from liveUrl and is reset when liveUrl changes. The player, the
 * quality panel, the mini-window launcher and the lifecycle observer all read that URL. A
 * right-edge quality panel is driven by showQualityPanel through an animated width.
 * pendingLiveSession links the overlay-permission round trip to the pause handling, so background
 * audio is not started while the system settings screen is open.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.MatchLiveChannel
import com.brivirio.billiard.core.media.FloatingLiveSession
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.core.media.FloatingMediaSession
import com.brivirio.billiard.core.media.LiveAudioBackground
import com.brivirio.billiard.core.media.OverlayPermission
import com.brivirio.billiard.core.media.TxLiveFillMode
import com.brivirio.billiard.core.media.TxLivePlayerView
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.activity.LiveFullscreenActivity
import kotlin.math.max

/**
 * Alpha at the right end of the panel's horizontal gradient; the left end is fully transparent.
 */
private const val QualityPanelScrimAlpha = 0.8f
/**
 * Not used in this file except to pass it to the player, along with the live panel width.
 */
private val QualityPanelMaxBlur = 30.dp

/**
 * 全屏看直播，画面用 [TxLivePlayerView] 铺满。
 */
@Composable
fun LiveFullscreenScreen(
    title: String,
    liveUrl: String,
    matchId: String = "",
    channels: List<MatchLiveChannel> = emptyList(),
    modifier: Modifier = Modifier,
    onSelectedUrlChanged: (String) -> Unit = {},
    onExit: (positionMs: Long) -> Unit = {},
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // 推流质量按钮 → 弹出右侧质量面板。
    var showQualityPanel by remember { mutableStateOf(false) }
    // 面板从右边缘覆盖在画面上，收起/展开用 width 动画。
    val configuration = LocalConfiguration.current
    // Half of the longer screen side, so the target width is the same in either orientation; for
    // example, 800×360 dp gives 400 dp.
    val panelTargetWidth = max(configuration.screenWidthDp, configuration.screenHeightDp).dp / 2f
    // Runs 0 ↔ target over 300 ms. The popup below stays composed while the width is above zero,
    // so the collapse animation plays out before the panel is removed.
    val panelWidth by animateDpAsState(
        targetValue = if (showQualityPanel) panelTargetWidth else 0.dp,
        animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing),
        label = "qualityPanelWidth",
    )

    // Holds the session while the overlay-permission settings screen is open. The pause handler
    // treats a non-null value as "leaving only for permission" and skips background audio.
    var pendingLiveSession by remember { mutableStateOf<FloatingLiveSession?>(null) }
    // The result code is ignored; permission is checked again on return, because the settings
    // screen does not report the grant through it.
    val overlayPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        // The pending session is read and cleared before acting, so one result can start at most
        // one mini player.
        val session = pendingLiveSession
        pendingLiveSession = null
        if (session != null && OverlayPermission.canDrawOverlays(context)) {
            startFullscreenMiniPlayer(context, session, onExit)
        } else if (session != null) {
            // Shown only if a session was waiting but the permission is still denied; with no
            // pending session, nothing happens.
            AppToast.makeText(
                context,
                context.getString(R.string.match_detail_overlay_permission_required),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    // 当前播放的线路地址，外部 liveUrl 变化时重置。
    var selectedUrl by remember(liveUrl) { mutableStateOf(liveUrl) }
    val latestMatchId by rememberUpdatedState(matchId)
    val latestSelectedUrl by rememberUpdatedState(selectedUrl)
    val latestTitle by rememberUpdatedState(title)

    // The effect is keyed only on the lifecycle owner, so the observer is registered once per
    // owner and removed in onDispose.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Coming back to the foreground stops any background audio, because the on-screen
                // player takes over.
                Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME -> LiveAudioBackground.stop(context)
                Lifecycle.Event.ON_PAUSE -> {
                    val activity = context as? Activity
                    // A finishing activity is leaving for good, so no background audio is started.
                    if (activity != null && activity.isFinishing) return@LifecycleEventObserver
                    // Because of short-circuit evaluation, start is called only when no permission
                    // flow is pending, no floating session is active, and both the match id and
                    // the URL are non-blank. The toast appears only for the
                    // NoNotificationPermission outcome.
                    if (pendingLiveSession == null &&
                        !FloatingMediaSession.hasActiveSession() &&
                        latestMatchId.isNotBlank() &&
                        latestSelectedUrl.isNotBlank() &&
                        LiveAudioBackground.start(context, latestMatchId, latestSelectedUrl, latestTitle) ==
                        LiveAudioBackground.StartOutcome.NoNotificationPermission
                    ) {
                        AppToast.makeText(
                            context,
                            context.getString(R.string.match_detail_live_audio_permission_toast),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Uses the channel whose URL matches the current line, or else the first channel. An empty
    // list gives null, and the label then becomes an empty string.
    val currentChannel = channels.firstOrNull { it.url == selectedUrl } ?: channels.firstOrNull()
    val currentTitle = currentChannel?.name?.takeIf { it.isNotBlank() }.orEmpty()
    // Switching needs at least two channels. This flag enables the quality button and guards the
    // panel toggle.
    val canSwitchChannels = channels.size > 1

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // The player is driven by selectedUrl, not liveUrl, so a choice made in the panel reaches
        // it. onExit is the player's exit-fullscreen action.
        TxLivePlayerView(
            title = title,
            url = selectedUrl,
            fillMode = TxLiveFillMode.Auto,
            isFullscreen = true,
            showFullscreenSideActions = true,
            onFullscreenToggle = onExit,
            onVideoSizeChanged = { w, h ->
                (context as? LiveFullscreenActivity)?.applyOrientationByVideoSize(w, h)
            },
            showFullscreenQualityAction = true,
            fullscreenQualityLabel = currentTitle,
            onFullscreenMiniPlayerClick = {
                if (matchId.isNotBlank() && selectedUrl.isNotBlank()) {
                    // Captures the line playing right now, so the mini window continues the same
                    // stream.
                    val session = FloatingLiveSession(matchId, selectedUrl, title)
                    // Without overlay permission, the session is parked and the settings screen is
                    // opened. The launcher callback finishes the job.
                    if (!OverlayPermission.canDrawOverlays(context)) {
                        pendingLiveSession = session
                        overlayPermissionLauncher.launch(OverlayPermission.createManageOverlayIntent(context))
                    } else {
                        startFullscreenMiniPlayer(context, session, onExit)
                    }
                }
            },
            onFullscreenQualityClick = {
                if (canSwitchChannels) {
                    // Toggling only flips the target; panelWidth animates toward it.
                    showQualityPanel = !showQualityPanel
                }
            },
            progressiveBlurWidth = panelWidth,
            progressiveBlurRadius = QualityPanelMaxBlur,
            modifier = Modifier.fillMaxSize(),
        )
        // Nothing is composed once the panel is fully collapsed, so the transparent scrim no
        // longer catches taps on the player.
        if (panelWidth > 0.dp) {
            FullscreenQualityPopup(
                options = channels,
                selectedUrl = selectedUrl,
                panelWidth = panelWidth,
                panelTargetWidth = panelTargetWidth,
                onSelect = { selected ->
                    if (selected.url.isNotBlank()) {
                        // A blank URL only closes the panel; the current line and the callback
                        // stay unchanged.
                        selectedUrl = selected.url
                        onSelectedUrlChanged(selected.url)
                    }
                    showQualityPanel = false
                },
                onDismiss = { showQualityPanel = false },
            )
        }
    }
}

/**
 * 「推流质量」右边缘面板，覆盖在画面上。
 * 宽度由动画态 [panelWidth] 决定（收起→0 / 展开→[panelTargetWidth]，
 * [clipToBounds] 让内容随宽度揭开），渐变背景（左透明→右 alpha 0.8）。
 * 点左侧透明区关闭；内容透明度跟随宽度动画渐变。
 */
@Composable
private fun FullscreenQualityPopup(
    options: List<MatchLiveChannel>,
    selectedUrl: String,
    panelWidth: Dp,
    panelTargetWidth: Dp,
    onSelect: (MatchLiveChannel) -> Unit,
    onDismiss: () -> Unit,
) {
    // Separate interaction sources with no indication, so neither the scrim nor the panel shows a
    // ripple.
    val scrimInteraction = remember { MutableInteractionSource() }
    val panelInteraction = remember { MutableInteractionSource() }
    // 透明度随收起/展开（width 从 0↔目标）同步 0↔1。
    val alpha = if (panelTargetWidth > 0.dp) (panelWidth / panelTargetWidth).coerceIn(0f, 1f) else 0f
    val panelContent = BilliardTheme.dimens
    // The scrim box is padded on the right by the panel width, so it covers only the area left of
    // the panel. It is declared first, so the panel draws and receives touches on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
        // 左侧透明区：点击关闭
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
        // 右侧渐变面板（吸收点击，不穿透到关闭层）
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
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0f),
                            Color.Black.copy(alpha = QualityPanelScrimAlpha),
                        ),
                    ),
                ),
        ) {
            // Content opacity follows the width ratio; for example, 200 dp of a 400 dp target
            // gives alpha 0.5. The padding stays fixed, and the parent's clipToBounds reveals the
            // content from the right edge instead of reflowing it.
            Column(
                modifier = Modifier
                    // 内边距固定；用 graphicsLayer alpha 显隐。
                    .fillMaxSize()
                    .graphicsLayer { this.alpha = alpha }
                    .padding(horizontal = panelContent.spacingHuge40)
                    .verticalScroll(rememberScrollState()),
            ) {
                // Fixed gaps above the header and between the header and the options card.
                Spacer(modifier = Modifier.height(16.dp))
                QualityPanelHeader(onDismiss = onDismiss)
                Spacer(modifier = Modifier.height(24.dp))
                QualityOptionsCard(
                    options = options,
                    selectedUrl = selectedUrl,
                    onSelect = onSelect,
                )
            }
        }
    }
}

/**
 * A 40 dp bar with the bold single-line title on the left and a close button on the right.
 */
@Composable
private fun QualityPanelHeader(onDismiss: () -> Unit) {
    val content = BilliardTheme.dimens
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),
    ) {
        Text(
            text = stringResource(R.string.match_detail_quality_settings),
            modifier = Modifier.align(Alignment.CenterStart),
            color = Color.White,
            textAlign = TextAlign.Start,
            style = asSingleLine(
                BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold),
            ),
        )
        // Unlike the scrim and panel, this button keeps the default click indication.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(content.spacingHuge40)
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(id = com.brivirio.billiard.core.ui.R.drawable.ic_delete),
                contentDescription = stringResource(R.string.match_detail_quality_close),
                modifier = Modifier.size(content.iconMedium),
                tint = Color.White,
            )
        }
    }
}

/**
 * One row per channel, in list order. A row is marked selected by URL equality, so duplicate URLs
 * mark more than one row. A blank channel name falls back to the HD label.
 */
@Composable
private fun QualityOptionsCard(
    options: List<MatchLiveChannel>,
    selectedUrl: String,
    onSelect: (MatchLiveChannel) -> Unit,
) {
    val content = BilliardTheme.dimens
    // 半透明深底卡片，叠在渐变面板之上。
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(content.radiusMedium))
            .background(Color(0xFF292D32).copy(alpha = 0.8f)),
    ) {
        options.forEach { option ->
            val label = option.name.ifBlank {
                stringResource(R.string.match_detail_quality_hd)
            }
            QualityOptionRow(
                label = label,
                selected = option.url == selectedUrl,
                isFree = option.isFree,
                onClick = { onSelect(option) },
            )
        }
    }
}

/**
 * Label, an optional trial badge, a flexible gap, then a check icon or a spacer of the same width
 * at the far end.
 */
@Composable
private fun QualityOptionRow(
    label: String,
    selected: Boolean,
    isFree: Boolean,
    onClick: () -> Unit,
) {
    val content = BilliardTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = content.spacingMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = Color.White,
            style = asSingleLine(
                BilliardTheme.typography.subtitle700.copy(
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                ),
            ),
        )
        if (isFree) {
            Spacer(modifier = Modifier.width(content.spacingExtraSmall))
            QualityTrialBadge(text = stringResource(R.string.match_detail_quality_trial))
        }
        Spacer(modifier = Modifier.weight(1f))
        if (selected) {
            Icon(
                painter = painterResource(id = com.brivirio.billiard.core.ui.R.drawable.ic_selected_true),
                contentDescription = label,
                modifier = Modifier.size(content.iconSmall),
                tint = Color.White,
            )
        } else {
            // The icon-sized spacer keeps the end of every row the same width whether or not it is
            // selected.
            Spacer(modifier = Modifier.width(content.iconSmall))
        }
    }
}

/**
 * Small orange gradient pill showing the trial text next to free channels.
 */
@Composable
private fun QualityTrialBadge(text: String) {
    val content = BilliardTheme.dimens
    Box(
        modifier = Modifier
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(Color(0xFFEA6920), Color(0xFFF49661)),
                ),
                shape = RoundedCornerShape(content.radiusSmall),
            )
            .padding(horizontal = content.spacingSmall, vertical = 3.dp),
    ) {
        Text(
            text = text,
            color = Color.White,
            style = asSingleLine(BilliardTheme.typography.labelExtraSmall),
        )
    }
}

/**
 * Hands playback to the floating window, records the outcome as the activity result, then exits
 * the screen with position 0.
 */
private fun startFullscreenMiniPlayer(
    context: android.content.Context,
    session: FloatingLiveSession,
    onExit: (positionMs: Long) -> Unit,
) {
    // 停掉后台音频，由小窗接管播放。
    LiveAudioBackground.stop()
    // Started only after background audio has been stopped, so the two players never run at once.
    FloatingLiveWindow.start(session)
    val activity = context as? Activity
    // The result is set only when the context is an Activity. It carries the handed-off URL and a
    // flag saying the mini window started.
    activity?.setResult(
        Activity.RESULT_OK,
        Intent()
            .putExtra("result_extra_selected_url", session.liveUrl)
            .putExtra("result_extra_mini_started", true),
    )
    // Position 0 is passed because the floating window, not the caller, continues playback.
    onExit(0L)
}
