package com.brivirio.billiard.feature.match.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.brivirio.billiard.core.media.FloatingLiveSession
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTabUiModel
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailToastCode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState

// Forwards a tab click to the selection callback with the clicked tab.
private fun matchTabItemClick(onTabSelected: (MatchDetailTab) -> Unit, item: MatchDetailTabUiModel) {
    onTabSelected(item.tab)
}

/**
 * Returns a string resource ID rather than text, so callers must resolve it. The when has no else
 * branch, so every new tab must be given a title here.
 */
private fun defaultTitleRes(tab: MatchDetailTab): Int {
    return when (tab) {
        MatchDetailTab.Live -> R.string.match_detail_tab_live
        MatchDetailTab.MatchRecord -> R.string.match_detail_tab_match_record
        MatchDetailTab.ChatRoom -> R.string.match_detail_tab_chat
        MatchDetailTab.PlayerStats -> R.string.match_detail_tab_stats
    }
}

/**
 * PreviewLightDark renders this preview once in light mode and once in dark mode.
 */
@Composable
@PreviewLightDark
private fun MatchLivePanelPreview() {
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

@Composable
@PreviewLightDark
private fun MatchPlayerStatsPanelPreview() {
    MaterialTheme {
        Box(Modifier.background(MaterialTheme.colorScheme.background)) {
            MatchPlayerStatsPanel(
                players = samplePlayerStatsPreviewPlayers,
            )
        }
    }
}

/**
 * Reading value during composition subscribes the caller, so it recomposes when the state changes.
 */
private fun matchDetailScreenState(state: State<MatchDetailUiState>): MatchDetailUiState = state.value

internal fun assignString(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Writing value invalidates every composition that has read this state.
 */
private fun updateSession(state: MutableState<FloatingLiveSession>, value: FloatingLiveSession) {
    state.value = value
}

private fun readFloatState(state: State<Float>): Float = state.value

/**
 * Exhaustive when with no else branch, so adding a MatchDetailToastCode fails compilation until it
 * gets a message here. Text is resolved through the given Context, so it follows that Context's
 * locale and configuration.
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
