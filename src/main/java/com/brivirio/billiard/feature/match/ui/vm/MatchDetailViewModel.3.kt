package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.launch

class MatchDetailViewModel(
    private val repository: MatchRepository,
    initialMatchId: String? = null,
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>(
    createInitialMatchDetailUiState(initialMatchId),
) {
    private var chatRoomAvailabilityToken = 0L
    private var currentDetail: MatchDetail? = null
    private var detailLoadToken = 0L
    private var currentMatchId: String = initialMatchId.orEmpty()

    private fun onMediaFullscreenToggled() {
        // Fullscreen has no effect while no media is shown.
        if (state.value.mediaMode == MatchDetailMediaMode.None) return
        setState {
            copy(mediaFullscreen = !mediaFullscreen)
        }
    }

    private fun onLiveRefreshed() {
        if (state.value.mediaMode != MatchDetailMediaMode.Live) return
        val detail = currentDetail ?: return
        val requestMatchId = currentMatchId
        // The detail id can be blank, so fall back to the id the screen was opened with. Give up
        // only if both are blank.
        val matchId = detail.id.ifBlank { requestMatchId }
        if (matchId.isBlank()) return
        // Capture the detail-load token now so a reply that arrives after a newer detail load or a
        // match switch is dropped by isCurrentDetailLoad.
        val requestToken = detailLoadToken
        viewModelScope.launch {
            when (val result = repository.loadMatchDetail(matchId)) {
                is AppResult.Success -> {
                    // Re-check the media mode too, because the user may have left live playback
                    // while the request was running.
                    if (!isCurrentDetailLoad(requestToken, requestMatchId) ||
                        state.value.mediaMode != MatchDetailMediaMode.Live
                    ) return@launch
                    val refreshed = result.value
                    if (refreshed.liveStarted) {
                        currentDetail = refreshed
                        val liveUrl = refreshed.liveChannels.firstOrNull { it.url.isNotBlank() }?.url
                        // liveReloadToken always grows, so observers see a change even when the
                        // URL is unchanged.
                        setState {
                            copy(
                                detail = refreshed,
                                liveChannels = refreshed.liveChannels.filter { it.url.isNotBlank() },
                                mediaUrl = liveUrl?.takeIf { it.isNotBlank() } ?: mediaUrl,
                                liveReloadToken = liveReloadToken + 1,
                            )
                        }
                    } else {
                        // The live stream is over: treat the match as finished and leave live playback.
                        val endedDetail = refreshed.copy(status = MatchStatus.Finished)
                        currentDetail = endedDetail
                        setState {
                            copy(
                                detail = endedDetail,
                                liveChannels = endedDetail.liveChannels.filter { it.url.isNotBlank() },
                                mediaMode = MatchDetailMediaMode.None,
                                mediaUrl = "",
                                mediaFullscreen = false,
                            )
                        }
                        sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.LiveEnded))
                    }
                }

                is AppResult.Failure -> Unit
            }
        }
    }

    private fun onTabSelected(tab: MatchDetailTab) {
        // An empty tab list accepts any tab. Otherwise the tab must be one of the listed tabs.
        if (state.value.tabs.isNotEmpty() && state.value.tabs.none { it.tab == tab }) return
        val previousTab = state.value.selectedTab
        setState {
            copy(selectedTab = tab)
        }
        loadSelectedTab(tab)
        // Refresh only when switching into the chat room, not when the chat room tab is
        // reselected.
        if (tab == MatchDetailTab.ChatRoom && previousTab != tab) {
            refreshChatRoomAvailability()
        }
    }

    private fun refreshChatRoomAvailability() {
        val detail = currentDetail ?: return
        val requestedMatchId = currentMatchId
        val detailMatchId = detail.id.ifBlank { requestedMatchId }
        if (detailMatchId.isBlank()) return
        // Pre-increment so only the newest availability request may apply its result.
        // markChatRoomClosed also bumps this token.
        val requestToken = ++chatRoomAvailabilityToken
        val requestId = detailLoadToken
        viewModelScope.launch {
            when (val result = repository.loadMatchDetail(detailMatchId)) {
                is AppResult.Success -> {
                    if (requestToken != chatRoomAvailabilityToken || !isCurrentDetailLoad(requestId, requestedMatchId)) return@launch
                    currentDetail = result.value
                    setState {
                        copy(
                            matchId = result.value.id.ifBlank { detailMatchId },
                            matchTitle = result.value.title,
                            matchSeries = result.value.series,
                            matchContent = result.value.content,
                            detail = result.value,
                            liveChannels = result.value.liveChannels.filter { it.url.isNotBlank() },
                        )
                    }
                }

                is AppResult.Failure -> Unit
            }
        }
    }

    private fun markChatRoomClosed(): MatchDetail? {
        // Bumping the token drops any availability refresh still in flight, so its result cannot
        // overwrite hasChatRoom = false.
        chatRoomAvailabilityToken++
        val closedDetail = currentDetail
            ?.copy(hasChatRoom = false)
            ?: return null
        currentDetail = closedDetail
        return closedDetail
    }

    private fun loadSelectedTab(tab: MatchDetailTab) {
        when (tab) {
            MatchDetailTab.Live -> {
                // Skipped only for upcoming matches. It still runs when no detail has loaded yet,
                // since null is not Upcoming.
                if (currentDetail?.status != MatchStatus.Upcoming) {
                    refreshLiveTimeline(notifyFailure = false)
                }
            }

            MatchDetailTab.ChatRoom -> Unit
            MatchDetailTab.MatchRecord -> loadMatchRecord()
            MatchDetailTab.PlayerStats -> loadPlayerStats()
        }
    }
}
