/*
 * Picks the content for each page of the match detail pager. It looks up the page index in `tabs`,
 * and the tab found there selects one section composable. Every branch gets the same full-width
 * `contentModifier`, plus the slices of `state` and `detail` and the callbacks that its section
 * needs. An index with no tab renders nothing.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.CollapseDragHost
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.CollapsingMatchHeader
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailCollapseState
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailHeader
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailTokens
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchLiveScoreStrip
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.matchDetailPlayerAreaHeight
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

                    // 外层 Box 的 weight 约束负责提供高度。
                    val contentModifier = Modifier.fillMaxWidth()
                    /**
                     * `getOrNull` turns an out-of-range page into a null tab, which falls to the
                     * empty `else` branch instead of throwing. For example, with three tabs, page
                     * 3 yields null and draws nothing.
                     */
                    when (tabs.getOrNull(page)?.tab) {
                        // The intro section receives the intro content and the match title from
                        // `detail`.
                        MatchDetailTab.ReviewIntro -> ReviewIntro(state.reviewIntro, detail.title, contentModifier)
                        // The analysis content, the competition gate and its retry message are
                        // passed through unchanged, so the section itself decides what to show for
                        // each gate state.
                        MatchDetailTab.MatchAnalysis -> MatchReportDetailSection(
                            publicAnalysis = state.publicAnalysis,
                            freePublicContent = state.freePublicContent,
                            contentGate = state.competitionContentGate,
                            contentRetryMessage = state.competitionContentRetryMessage,
                            modifier = contentModifier
                        )
                        // The odds tab renders the odds panel or a centred status message,
                        // depending on the gate and on whether the match lists any odds.
                        MatchDetailTab.MatchOdds -> {
                            // Only the first entry of `detail.odds` is looked at, and only as a
                            // presence check. A null or empty list gives null here.
                            val oddsRef = detail.odds?.firstOrNull()
                            // Both conditions must hold. If the gate is `Available` but
                            // `detail.odds` is empty, this is false and the status message is
                            // shown instead of the panel.
                            val oddsAvailable = state.oddsGate == PublicCompetitionContentGate.Available && oddsRef != null
                            if (oddsAvailable) {
                                // The panel is fed from `state.vm_ODS`, not from `oddsRef`. A null
                                // list becomes empty, and missing team names become empty strings.
                                OddsPanelSection(
                                    oddsRef = state.vm_ODS ?: emptyList(),
                                    hasMatch = true,
                                    leftTeamName = detail.left.name ?: "",
                                    rightTeamName = detail.right.name ?: "",
                                    modifier = contentModifier
                                )
                            } else {
                                // The fallback message sits inside the padded content area,
                                // centred both ways.
                                Box(modifier = contentModifier.padding(24.dp), contentAlignment = Alignment.Center) {
                                    Text(
                                        text = state.oddsRetryMessage ?: when (state.oddsGate) {
                                            // This `when` is used as an expression with no `else`,
                                            // so these three branches must cover every gate value.
                                            PublicCompetitionContentGate.Loading ->
                                                stringResource(R.string.match_detail_odds_loading)
                                            PublicCompetitionContentGate.Failed ->
                                                stringResource(R.string.match_detail_odds_failed)
                                            // `Available` only reaches this branch when `oddsRef`
                                            // was null, so the text reports that odds are
                                            // unavailable rather than loading.
                                            PublicCompetitionContentGate.Available ->
                                                stringResource(R.string.match_detail_odds_unavailable)
                                        },
                                        color = if (state.oddsGate == PublicCompetitionContentGate.Failed) {
                                            // The red colour depends only on the `Failed` gate. It
                                            // also applies when a retry message replaced the
                                            // default failure text.
                                            MatchDetailTokens.red
                                        } else {
                                            // Loading, unavailable and any retry text shown under
                                            // a non-failed gate use dark grey.
                                            MatchDetailTokens.darkGray
                                        }
                                    )
                                }
                            }
                        }
                        // Both live tabs map to one `MatchLivePager`. It gets `state.selectedTab`
                        // as `initialTab`, and the `text` lambda resolves string ids through
                        // `stringResource` during composition.
                        MatchDetailTab.LiveTimeline,
                        MatchDetailTab.LiveStats -> MatchLivePager(
                            liveData = state.liveTimelineData,
                            liveLoading = state.liveTimelineLoading,
                            liveError = state.liveTimelineError,
                            liveUpdatedAt = state.liveTimelineUpdatedAt,
                            isLoadingMore = state.liveTimelineLoadingMore,
                            loadMoreError = state.liveTimelineLoadMoreError,
                            canLoadMore = state.liveTimelineCanLoadMore,
                            competitionStatus = detail.status,
                            playerAvatars = detail.vm_PLYINFO,
                            text = { stringResource(it) },
                            onRetry = onRetryLiveTimeline,
                            onRefresh = onRefreshLiveTab,
                            onLoadMore = onLoadMoreLiveTimeline,
                            onRetryLoadMore = onRetryLoadMoreLiveTimeline,
                            initialTab = state.selectedTab,
                            modifier = contentModifier
                        )

                        // Player stats receive loading, error and all stat values together. The
                        // pager chooses what to display from them.
                        MatchDetailTab.PlayerStats -> {
                            // `availability` is forwarded only while `playerStatsError` is null.
                            // When an error is present it is null, so the error state is not mixed
                            // with the hot-player state.
                            PlayerStatsPager(
                                leftStats = state.leftPlayerStats,
                                rightStats = state.rightPlayerStats,
                                maxNineBallScore = state.maxNineBallScore,
                                winRate = state.winRate,
                                record = state.record,
                                loading = state.playerStatsLoading,
                                error = state.playerStatsError,
                                availability = if (state.playerStatsError == null) detail.hotPlayerState else null,
                                onRetry = onRetryPlayerStats,
                                modifier = contentModifier
                            )
                        }
                        // Unlike player stats, the record section always receives
                        // `hotPlayerState`, even when `matchRecordError` is set. Clicks on a match
                        // and on its media use separate callbacks.
                        MatchDetailTab.MatchRecord -> MatchRecordSection(
                            matches = state.matchRecords,
                            loading = state.matchRecordLoading,
                            error = state.matchRecordError,
                            hotPlayerState = detail.hotPlayerState,
                            onRetry = onRetryMatchRecord,
                            onMatchClick = onMatchRecordClick,
                            onMediaClick = onMatchRecordMediaClick,
                            modifier = contentModifier
                        )
                        // The chat tab shows the message list together with refresh, history
                        // loading and per-message retry.
                        MatchDetailTab.LiveChat -> {
                            // `isAtBottom` is the inverse of `inputModeActive`, and
                            // pull-to-refresh is wired to `onRetryChat`. Input mode changes
                            // reported by the panel go back through `onInputModeStateChange`.
                            ChatMessageListLoadPanel(
                                messages = state.chatMessages,
                                isAtBottom = !inputModeActive,
                                isRefreshing = state.chatRefreshing,
                                refreshError = state.chatRefreshError,
                                isLoadingHistory = state.chatHistoryLoading,
                                loadedHistoryTried = state.chatHistoryTried,
                                historyError = state.chatHistoryError,
                                onRefresh = onRetryChat,
                                onRetryChatHistory = onRetryChatHistory,
                                onLoadHistory = onLoadPreviousChatHistory,
                                onRetryMessage = onRetryMessage,
                                onInputModeChange = onInputModeStateChange,
                                modifier = contentModifier
                            )
                        }
                        else -> { } // 不应出现在 tabs 列表中
                    }
