package com.brivirio.billiard.feature.match.ui.screen

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brivirio.billiard.core.media.FloatingLiveSession
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.core.media.LiveAudioBackground
import com.brivirio.billiard.core.media.activity.VideoFullscreenActivity
import com.brivirio.billiard.core.navigation.PrivacyConsentGate
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.ui.component.ShareOption
import com.brivirio.billiard.core.ui.component.ShareType
import com.brivirio.billiard.core.ui.util.ShareUtils
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.activity.LiveFullscreenActivity
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** Gate tab switches behind the privacy consent. */
private fun selectTabWithConsent(
    context: android.content.Context,
    model: MatchDetailViewModel,
    tab: MatchDetailTab,
) {
    // The tab changes only from inside the consent gate's callback.
    PrivacyConsentGate.requireAccepted(context) { selectTab(model, tab) }
}

/** Switch to the chosen tab. */
private fun selectTab(
    model: MatchDetailViewModel,
    tab: MatchDetailTab,
) {
    model.onEvent(MatchDetailUiEvent.TabSelected(tab))
}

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
    // A blank link stops every share type, so no channel is reported and nothing is launched.
    if (shareUrl.isBlank()) {
        onShowMessage(context.getString(R.string.match_detail_share_link_unavailable))
        return
    }
    when (option.type) {
        ShareType.COPY_LINK -> {
            // The share is reported only when the copy or browser open succeeds.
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
            // Set before the share starts so the result can be tied to a channel. Every path where
            // the share does not launch resets it to null.
            pendingShareChannel.value = channel
            val wxScene =
                if (option.type == ShareType.WECHAT) {
                    WechatShareScene.Session
                } else {
                    WechatShareScene.Timeline
                }
            val detail = state.value.detail
            // The share description uses the state's series, then the detail's series, and may end
            // up empty.
            val description = state.value.series.ifBlank { detail?.series.orEmpty() }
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
            // Runs off the click path, so the menu returns before the thumbnail is fetched; a
            // failed or false launch clears the pending channel and shows a message.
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
                            activity = context,
                            title = shareTitle,
                            description = description,
                            webpageUrl = shareUrl,
                            scene = wxScene,
                            thumbData = thumbBytes,
                            tryActivityFallback = false,
                        )
                    } catch (cancelled: CancellationException) {
                        // Cancellation must clear the pending channel and be rethrown so the
                        // scope's cancellation still propagates. This catch has to come before the
                        // generic one, which would otherwise swallow it.
                        pendingShareChannel.value = null
                        throw cancelled
                    } catch (_: Exception) {
                        // Any other failure while fetching the thumbnail or sharing counts as a
                        // share that did not launch.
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

private fun dismissSourcePicker(
    liveSources: List<com.brivirio.billiard.core.data.repository.MatchLiveChannel>,
    sourceMenuExpanded: MutableState<Boolean>,
    sourceListExpanded: MutableState<Boolean>,
) {
    sourceMenuExpanded.value = false
    // The source list opens only when there is more than one source to pick from.
    if (liveSources.size > 1) {
        sourceListExpanded.value = true
    }
}

private fun dismissAndRun(
    action: () -> Unit,
    sourceMenuExpanded: MutableState<Boolean>,
) {
    // The menu closes before the action runs.
    sourceMenuExpanded.value = false
    action()
}

private fun confirmSubscribeHint(
    model: MatchDetailViewModel,
    subscribeHintVisible: MutableState<Boolean>,
) {
    // The hint is hidden before the view model sees the answer.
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
        // Marked before the launch. Only the live branch sets this flag.
        fullscreenLaunched.value = true
        val liveUrl = state.value.mediaUrl.toSecureMediaUrl()
        val liveTitle = state.value.series.ifBlank { state.value.title }
        // Falls back to the screen's matchId when the state has none yet.
        val liveMatchId = state.value.matchId.ifBlank { matchId }
        // Channels with a blank URL are dropped, and the rest have their URL passed through
        // toSecureMediaUrl, like the main URL.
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

private fun startMiniPlayerAndLeave(
    session: FloatingLiveSession,
    stopInlinePlayback: () -> Unit,
    leavePage: () -> Unit,
) {
    // Without a match id and live URL there is nothing to float, so inline playback keeps running
    // and the page stays open.
    if (session.matchId.isBlank() || session.liveUrl.isBlank()) return
    // Inline playback stops before the floating window starts, and the page is left only
    // afterwards.
    stopInlinePlayback()
    // Stop background audio and hand playback over to the floating window.
    LiveAudioBackground.stop()
    FloatingLiveWindow.start(session)
    leavePage()
}
