/*
 * Supplies two design-time previews for pieces of the match detail screen, each drawn twice by
 * PreviewLightDark. The live panel preview builds a MatchLiveUiState by hand with fixed ids and
 * passes empty fullscreen callbacks, so nothing it shows can leave the preview. The stats preview
 * passes samplePlayerStatsPreviewPlayers straight to MatchPlayerStatsPanel. Both put their panel
 * in a Box filled with MaterialTheme.colorScheme.background inside MaterialTheme, so the panel
 * sits on the theme's background colour and not on the bare preview canvas. Neither preview holds
 * state or talks to a view model, so they can be rendered in any order and on their own.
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
 * PreviewLightDark renders this preview once in light mode and once in dark mode.
 */
@Composable
@PreviewLightDark
private fun MatchLivePanelPreview() {
    // MaterialTheme is called with no arguments, so the colour scheme, typography and shapes are
    // the ones MaterialTheme supplies by default, not BilliardTheme as in the header previews; the
    // Box below reads its background from this same scheme. Only matchId and source are set on
    // MatchLiveUiState, so every other field of that state keeps its default.
    // prefersPlayerOverlayDarkMode is passed as a fixed true, so that argument is the same in the
    // light and the dark rendering and only the surroundings of the panel change between the two.
    MaterialTheme {
        // The themed background lets the panel be judged against the correct surface colour in
        // both modes.
        Box(Modifier.background(MaterialTheme.colorScheme.background)) {
            // The fixed ids and the custom-scheme URL keep the preview self-contained, and the
            // no-op callbacks mean fullscreen does nothing here.
            MatchLivePanel(
                state = MatchLiveUiState(
                    matchId = "match-preview",
                    source = MatchLiveSourceUiModel(
                        sourceId = "source-preview",
                        label = "实时画面",
                        playableUrl = "live://preview",
                    ),
                ),
                prefersPlayerOverlayDarkMode = true,
                onEnterFullscreen = {},
                onExitFullscreen = {},
            )
        }
    }
}

/**
 * Private and reached only by the preview tooling. Its players come from the shared
 * samplePlayerStatsPreviewPlayers value, not from a list built inline, so changing that value
 * changes what this preview shows, and any other code reading it sees the same change.
 */
@Composable
@PreviewLightDark
private fun MatchPlayerStatsPanelPreview() {
    // The same argument-free MaterialTheme as the live panel preview, so both previews are judged
    // against one colour scheme and differences between them come from the panels themselves.
    MaterialTheme {
        // The Box has no size modifier, so it wraps the panel and the background colour covers
        // only the area the panel measures to, in both the light and the dark rendering.
        Box(Modifier.background(MaterialTheme.colorScheme.background)) {
            // Only players is given in this call, so the panel is shown with the sample players
            // and nothing else chosen by the preview.
            MatchPlayerStatsPanel(
                players = samplePlayerStatsPreviewPlayers,
            )
        }
    }
}
