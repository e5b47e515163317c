package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardPullToRefreshBox
import com.brivirio.billiard.core.ui.icon.BilliardIcons
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.CollapseDragHost
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchBottomComposer
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchChatPanel
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchChatStatusBanner
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailTokens
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchPlayerStatsPanel
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchRecordPanel
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.matchChatInputScrim
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTabUiModel
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState

// Page content of the match detail pager: one layout per tab (chat room, live, match record, player stats).
@Composable
private fun MatchDetailPage(
    tabs: List<MatchDetailTabUiModel>,
    page: Int,
    state: MatchDetailUiState,
    detail: MatchDetail,
    chatInputScrimVisible: Boolean,
    draftExpanded: MutableState<Boolean>,
    pagerScope: PagerScope,
    matchRecordExpanded: Boolean,
    collapseConnection: NestedScrollConnection,
    onRefresh: () -> Unit,
    onMatchRecordSelect: () -> Unit,
    onMatchRecordPage: (Int) -> Unit,
    onMatchRecordDetail: (Int, Int, Int) -> Unit,
    onLiveFirst: () -> Unit,
    onLiveSecond: () -> Unit,
    onLiveThird: () -> Unit,
    onPlayerStatsAction: () -> Unit,
    onDraftChange: (String) -> Unit,
    onSendClick: () -> Unit,
    onComposerExpand: () -> Unit,
    onScrimClick: () -> Unit,
    onChatRetry: () -> Unit,
    onLoadPrevious: (Int) -> Unit,
    onLoadHistory: () -> Unit,
    onRetryHistory: () -> Unit,
    onRetryPrevious: (Int) -> Unit,
) {
    // Falls back to the first tab when page is out of range, so tabs must not be empty: first()
    // throws on an empty list.
    when (tabs.getOrNull(page)?.tab ?: tabs.first().tab) {
        MatchDetailTab.ChatRoom -> {
            val connectionState = state.chatConnectionState
            val chatAvailable = detail.chatRoomAvailable
            val failedChatState = connectionState as? ChatConnectionState.Failed
            val chatBannerRes = when {
                // Failed is checked before Reconnecting, so a failed connection always shows the
                // failure text and the error styling.
                failedChatState != null -> R.string.match_detail_chat_connection_failed
                connectionState == ChatConnectionState.Reconnecting -> R.string.match_detail_chat_reconnecting
                else -> null
            }
            // The banner appears only once messages exist; with an empty list, the full-size
            // loading or error content below reports the state instead.
            val showChatBanner = state.chatMessages.isNotEmpty() && chatBannerRes != null
            // Remembered so the scrim's click source survives recomposition.
            val dismissChatInput = remember { MutableInteractionSource() }
            // Chat content forwards nested scroll to collapseConnection, as the record and stats
            // panels do.
            Box(modifier = Modifier.fillMaxSize().nestedScroll(collapseConnection)) {
                // This scrim sits behind the column and spans the whole page, composer area
                // included; the clickable scrim further down covers only the content area.
                if (chatInputScrimVisible) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(matchChatInputScrim),
                    )
                }
                Column(modifier = Modifier.fillMaxSize()) {
                    Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // An 8dp divider in the background colour serves as a gap under the
                            // pager header.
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
                                        Icon(imageVector = BilliardIcons.Campaign, contentDescription = null, tint = BilliardPalette.primary, modifier = Modifier.padding(vertical = 2.dp).size(13.dp))
                                        Text(
                                            text = stringResource(R.string.match_detail_chat_notice_body),
                                            style = BilliardTheme.typography.listMeta.copy(color = MatchDetailTokens.chatNoticeText, lineHeight = 15.sp, fontSize = 10.5.sp),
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
                                        // && binds tighter than ||, so the last clause reads
                                        // (Connected && pageNum < 1 && no history error). That is
                                        // a connected room whose first history page has not loaded
                                        // yet. All three loading cases apply only while the
                                        // message list is empty.
                                        if ((connectionState == ChatConnectionState.Connecting || state.chatHistoryLoading || connectionState == ChatConnectionState.Connected && state.chatHistoryPageNum < 1 && state.chatHistoryError == null) && state.chatMessages.isEmpty()) {
                                            CollapseDragHost(modifier = Modifier.fillMaxSize()) {
                                                BilliardLoadingContent(modifier = Modifier.fillMaxSize())
                                            }
                                        } else if (failedChatState != null && state.chatMessages.isEmpty()) {
                                            CollapseDragHost(modifier = Modifier.fillMaxSize()) {
                                                BilliardErrorContent(error = failedChatState.error, onRetry = onChatRetry, modifier = Modifier.fillMaxSize().padding(horizontal = BilliardTheme.dimens.spacingExtraLarge), actionColor = BilliardTheme.colors.surface)
                                            }
                                        } else if (state.chatHistoryError != null && state.chatMessages.isEmpty()) {
                                            CollapseDragHost(modifier = Modifier.fillMaxSize()) {
                                                BilliardErrorContent(error = state.chatHistoryError, onRetry = onRetryHistory, modifier = Modifier.fillMaxSize().padding(horizontal = BilliardTheme.dimens.spacingExtraLarge), actionColor = BilliardTheme.colors.surface)
                                            }
                                        } else {
                                            // hasPrevious needs at least one loaded history page
                                            // (pageNum >= 1). The panel shows a load-previous
                                            // error before the general history error.
                                            MatchChatPanel(
                                                messages = state.chatMessages,
                                                canChat = chatAvailable,
                                                hasPrevious = state.chatHistoryPageNum >= 1,
                                                isLoadingPrevious = state.chatHistoryLoading || state.chatHistoryLoadingPrevious,
                                                loadError = state.chatHistoryLoadPreviousError ?: state.chatHistoryError,
                                                onLoadPrevious = onLoadPrevious,
                                                onRetry = onLoadHistory,
                                                onRetryHistory = onRetryHistory,
                                                onRetryPrevious = onRetryPrevious,
                                                modifier = Modifier.fillMaxSize(),
                                            )
                                        }
                                    }
                                    if (showChatBanner) {
                                        // checkNotNull cannot throw here, because showChatBanner
                                        // is only true when chatBannerRes is non-null.
                                        MatchChatStatusBanner(message = stringResource(checkNotNull(chatBannerRes)), error = failedChatState != null, onRetry = onChatRetry)
                                    }
                                }
                            }
                        }
                        // Drawn after the chat column so it lies on top and catches taps that
                        // dismiss the input. indication = null removes the ripple. It does not
                        // cover the composer, which stays outside this weighted box.
                        if (chatInputScrimVisible) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(matchChatInputScrim)
                                    .clickable(
                                        interactionSource = dismissChatInput,
                                        indication = null,
                                        onClick = onScrimClick,
                                    ),
                            )
                        }
                    }
                    // The composer appears only when the room allows chat. It can be typed into
                    // and sent only while the connection is Connected.
                    if (chatAvailable && tabs.any { it.tab == MatchDetailTab.ChatRoom }) {
                        MatchBottomComposer(
                            draftMessage = state.draftMessage,
                            onDraftChange = onDraftChange,
                            onSend = onSendClick,
                            enabled = connectionState == ChatConnectionState.Connected,
                            expanded = draftExpanded.value,
                            hiddenByScrim = chatInputScrimVisible,
                            onExpand = onComposerExpand,
                        )
                    }
                }
            }
        }

        MatchDetailTab.Live -> {
            // The refresh indicator shows while either the tab-level refresh or the timeline's own
            // refresh is running.
            BilliardPullToRefreshBox(
                isRefreshing = state.liveTabRefreshing || state.liveTimeline.isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                // this is the refresh box's content scope, passed through to the live content.
                MatchLiveTabContent(collapseConnection, detail, state, onLiveFirst, onLiveSecond, onLiveThird, this)
            }
        }
        // The record tab strip is hidden while the match record is expanded.
        MatchDetailTab.MatchRecord -> MatchRecordPanel(
            modifier = Modifier.fillMaxSize().nestedScroll(collapseConnection),
            detail = detail,
            isLoading = state.matchRecordLoading,
            loaded = state.matchRecordLoaded,
            error = state.matchRecordError,
            groups = state.matchRecordGroups,
            recordTabVisible = !matchRecordExpanded,
            onSelectBox = onMatchRecordSelect,
            onPage = onMatchRecordPage,
            onDetail = onMatchRecordDetail,
        )
        MatchDetailTab.PlayerStats -> MatchPlayerStatsPanel(
            modifier = Modifier.fillMaxSize().nestedScroll(collapseConnection),
            detail = detail,
            isLoading = state.playerStatsLoading,
            loaded = state.playerStatsLoaded,
            error = state.playerStatsError,
            rows = state.playerStatRows,
            onAction = onPlayerStatsAction,
        )
    }
}
