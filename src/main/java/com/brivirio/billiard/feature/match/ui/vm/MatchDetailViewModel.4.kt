package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import kotlinx.coroutines.launch

class MatchDetailViewModel(
    private val repository: MatchRepository,
    private val dataRepository: DataRepository
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>(
    MatchDetailUiState()
) {
    private var currentMatchId: String = ""
    private var currentDetail: MatchDetail? = null
    private var detailLoadToken: Long = 0L
    private lateinit var liveTimelinePagingState: PagedListUiState<MatchLiveEvent>
    private var liveTabRefreshToken: Long = 0L
    private var pendingLiveTimelineRefreshFailureToast: Boolean = false
    private var matchRecordRequestToken: Long = 0L
    private var playerStatsRequestToken: Long = 0L
    private var reuseAdmissionPlayerStats: Boolean = false
    private fun onRefreshLiveTab() {
        val detail = currentDetail ?: return
        if (state.value.liveTabRefreshing) return
        val requestMatchId = currentMatchId
        // Falls back to the requested id. If both are blank there is nothing to refresh.
        val matchId = detail.id.ifBlank { requestMatchId }.takeIf { it.isNotBlank() } ?: return

        liveTabRefreshToken += 1L
        val requestToken = liveTabRefreshToken
        val detailToken = detailLoadToken
        setState { copy(liveTabRefreshing = true) }

        viewModelScope.launch {
            val result = repository.loadMatchDetail(matchId)
            // Ignore the response if a newer refresh or detail load has started meanwhile.
            if (!isCurrentLiveTabRefresh(requestToken, detailToken, requestMatchId)) return@launch
            val refreshedDetail = when (result) {
                is AppResult.Success -> result.value.also { loaded ->
                    currentDetail = loaded
                    setState {
                        copy(
                            matchId = loaded.id.ifBlank { matchId },
                            title = loaded.title,
                            description = loaded.series,
                            region = loaded.content,
                            detail = loaded,
                            liveChannels = loaded.liveChannels.filter { channel -> channel.url.isNotBlank() }
                        )
                    }
                }

                is AppResult.Failure -> {
                    sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.RefreshFailed))
                    null
                }
            }

            // On failure the previous detail decides whether a timeline applies. Upcoming matches
            // have none.
            val timelineDetail = refreshedDetail ?: currentDetail
            if (timelineDetail?.status != MatchStatus.Upcoming) {
                // A timeline failure is only reported when the detail refresh succeeded. If it
                // failed, RefreshFailed has already been sent and a second toast would repeat it.
                refreshLiveTimeline(notifyFailure = refreshedDetail != null)
            }

            // Checked again after the timeline call so that a stale refresh never clears the flag
            // that a newer refresh has set.
            if (isCurrentLiveTabRefresh(requestToken, detailToken, requestMatchId)) {
                setState { copy(liveTabRefreshing = false) }
            }
        }
    }

    private fun refreshLiveTimeline(notifyFailure: Boolean) {
        // A paging load is already running, so no second refresh is started.
        if (liveTimelinePagingState.isInitialLoading || liveTimelinePagingState.isRefreshing || liveTimelinePagingState.isLoadingMore) {
            return
        }
        // The failure toast is queued only when a list is already shown.
        pendingLiveTimelineRefreshFailureToast = notifyFailure && liveTimelinePagingState.items.isNotEmpty()
        liveTimelinePagingController.refresh()
    }

    private fun isCurrentLiveTabRefresh(
        requestToken: Long,
        detailToken: Long,
        requestMatchId: String
    ): Boolean {
        // Both the refresh token and the detail load must still be current.
        return requestToken == liveTabRefreshToken && isCurrentDetailLoad(detailToken, requestMatchId)
    }

    private fun loadPlayerStats() {
        val detail = currentDetail ?: return
        // Rows kept from admission are reused only once. The flag is cleared on both paths, so the
        // next call always reloads.
        if (reuseAdmissionPlayerStats && state.value.playerStatRows.isNotEmpty()) {
            reuseAdmissionPlayerStats = false
            return
        }
        reuseAdmissionPlayerStats = false
        val requestMatchId = currentMatchId
        val requestedProviderMatchId = detail.id.ifBlank { requestMatchId }.takeIf { it.isNotBlank() } ?: return
        playerStatsRequestToken += 1L
        val requestToken = playerStatsRequestToken
        setState {
            copy(
                playerStatsLoading = playerStatRows.isEmpty(),
                playerStatsLoaded = if (playerStatRows.isEmpty()) false else playerStatsLoaded,
                playerStatsError = null
            )
        }
        viewModelScope.launch {
            when (val result = dataRepository.loadMatchPlayerStatComparison(requestedProviderMatchId)) {
                is AppResult.Success -> {
                    if (requestToken != playerStatsRequestToken || currentMatchId != requestMatchId) return@launch
                    // Rows are built against the captured detail, so they are discarded if the
                    // detail has since changed. The failure path does not need this check.
                    if (currentDetail?.id != detail.id) return@launch
                    setState {
                        copy(
                            playerStatRows = result.value.toUiRows(detail),
                            playerStatsLoaded = true,
                            playerStatsLoading = false,
                            playerStatsError = null
                        )
                    }
                }

                is AppResult.Failure -> {
                    if (requestToken != playerStatsRequestToken || currentMatchId != requestMatchId) return@launch
                    setState {
                        copy(
                            playerStatsLoading = false,
                            playerStatsLoaded = playerStatRows.isNotEmpty(),
                            playerStatsError = result.error
                        )
                    }
                }
            }
        }
    }

    private fun loadMatchRecord() {
        val detail = currentDetail ?: return
        val requestMatchId = currentMatchId
        // The token is bumped before the early return below, so a response still in flight for an
        // older request is dropped even when no new request is made.
        matchRecordRequestToken += 1L
        val requestToken = matchRecordRequestToken
        // Ids are trimmed, blanks are dropped and duplicates removed. For example, " p1 " and "p1"
        // give ["p1"].
        val playerIds = listOf(detail.leftPlayer.playerId, detail.rightPlayer.playerId)
            .map(String::trim)
            .filter(String::isNotBlank)
            .distinct()
        val eventId = detail.eventCanonicalId.trim()
        // With no event id or no usable player id there is nothing to query. The section is marked
        // loaded and empty instead of being left in a loading state.
        if (eventId.isBlank() || playerIds.isEmpty()) {
            setState {
                copy(
                    matchRecordLoading = false,
                    matchRecordLoaded = true,
                    matchRecordError = null,
                    matchRecordGroups = emptyList()
                )
            }
            return
        }
        setState { copy(matchRecordLoading = true, matchRecordError = null) }
        viewModelScope.launch {
            when (val result = repository.loadPlayerEventBattles(
                playerIds = playerIds,
                eventId = eventId
            )) {
                is AppResult.Success -> {
                    if (requestToken != matchRecordRequestToken || currentMatchId != requestMatchId) return@launch
                    // Prefer the latest detail in case it was refreshed while this request ran.
                    val latestDetail = currentDetail ?: detail
                    setState {
                        copy(
                            matchRecordLoading = false,
                            matchRecordLoaded = true,
                            matchRecordError = null,
                            matchRecordGroups = result.value.toMatchRecordUi(latestDetail)
                        )
                    }
                }

                is AppResult.Failure -> {
                    if (requestToken != matchRecordRequestToken || currentMatchId != requestMatchId) return@launch
                    setState {
                        copy(
                            matchRecordLoading = false,
                            matchRecordLoaded = matchRecordGroups.isNotEmpty(),
                            matchRecordError = result.error
                        )
                    }
                }
            }
        }
    }

}
