package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.analytics.UmengStatusValues
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchTabStatus
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.launch

class MatchDetailViewModel(
    private val repository: MatchRepository,
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>(MatchDetailUiState()) {
    /**
     * Set before the request and cleared after either result, so repeated taps while a request is
     * in flight do nothing.
     */
    private var supportSubmitting = false

    private var detailLoadToken = 0L
    private var pendingSubscribeHintMatchId: String? = null
    private var currentMatchId: String = ""

    private var currentDetail: MatchDetail? = null

    /**
     * 场次预约成功埋点；eventCanonicalId 为空时以 matchId 代替。
     */
    private fun reportMatchReserveSuccess(matchId: String) {
        // Without a loaded detail no event is sent.
        val detail = currentDetail ?: return
        UmengTrack.matchReserveSuccess(
            matchId = matchId,
            matchStatus = UmengStatusValues.fromMatchStatusName(detail.status.name),
            leftPlayerId = detail.leftPlayer.playerId,
            rightPlayerId = detail.rightPlayer.playerId,
            roomId = detail.eventCanonicalId.trim().ifBlank { matchId },
        )
    }

    private fun onSubscribeHintConfirmed() {
        // Acts only once per shown hint. The pending id is cleared before reserving, so a second
        // confirm cannot reserve twice.
        if (pendingSubscribeHintMatchId == null) return
        pendingSubscribeHintMatchId = null
        onReservationClicked()
    }

    private fun onSubscribeHintCancelled() {
        if (pendingSubscribeHintMatchId == null) return
        pendingSubscribeHintMatchId = null
        // Cancelling resets the stored hint state, so the hint can be shown again.
        RepositoryProvider.subscriptionHintStore?.resetMatchReservationHint()
    }

    private fun onSupportClicked(playerId: String) {
        val detail = currentDetail ?: return
        if (playerId.isBlank() || supportSubmitting) return
        // Falls back to the requested match id when the detail carries a blank id.
        val matchId = detail.id.ifBlank { currentMatchId }
        if (matchId.isBlank()) return
        val support = detail.support
        // An existing choice is reported before availability, so a supported match shows "already"
        // even when support is closed.
        if (!support.supportedPlayerId.isNullOrBlank()) {
            viewModelScope.launch { sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.SupportAlready)) }
            return
        }
        if (!support.supportEnabled) {
            viewModelScope.launch { sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.SupportNotAvailable)) }
            return
        }
        supportSubmitting = true
        viewModelScope.launch {
            when (val result = repository.supportMatchPlayer(matchId, playerId)) {
                is AppResult.Success -> {
                    // Uses currentDetail as it is now, not the earlier snapshot, so only the
                    // support part is replaced. If detail was cleared meanwhile, it stays null.
                    val updated = currentDetail?.copy(support = result.value)
                    currentDetail = updated
                    setState { it.copy(detail = updated) }
                    sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.SupportSuccess))
                }
                is AppResult.Failure -> {
                    sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.SupportFailed))
                }
            }
            supportSubmitting = false
        }
    }

    private fun loadMatchTabs(matchId: String, requestToken: Long, requestedMatchId: String?, preserveSelection: Boolean) {
        if (matchId.isBlank()) return
        viewModelScope.launch {
            when (val result = repository.loadMatchJoinAndTabs(matchId)) {
                is AppResult.Success -> {
                    // The check runs after the suspend call, because a newer load may have started
                    // while waiting.
                    if (!isCurrentDetailLoad(requestToken, requestedMatchId)) return@launch
                    val tabs = result.value.tabs.toTabUiModels()
                    // 保留仍然存在的当前 Tab，否则选第一个
                    val selected = if (preserveSelection && tabs.any { it.tab == state.value.selectedTab }) {
                        state.value.selectedTab
                    } else {
                        tabs.firstOrNull()?.tab ?: state.value.selectedTab
                    }
                    setState { it.copy(selectedTab = selected, tabs = tabs) }
                    if (tabs.isNotEmpty()) {
                        loadSelectedTab(selected)
                    }
                }

                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * Unknown codes are dropped, and a repeated tab keeps its first entry. A blank name becomes
     * null.
     */
    private fun List<MatchTabStatus>.toTabUiModels(): List<MatchDetailTabUiModel> {
        return this
            .mapNotNull { tab ->
                val detailTab = when (tab.code) {
                    "timeLine" -> MatchDetailTab.Live
                    "data" -> MatchDetailTab.PlayerStats
                    "matchRecord" -> MatchDetailTab.MatchRecord
                    "chatRoom" -> MatchDetailTab.ChatRoom
                    else -> null
                } ?: return@mapNotNull null
                MatchDetailTabUiModel(detailTab, tab.name.takeIf { it.isNotBlank() })
            }
            .distinctBy { it.tab }
    }

    /**
     * Stale failures are ignored. A current failure clears the detail, chat, tabs and media
     * together.
     */
    private fun handleDetailLoadFailure(error: AppError, requestToken: Long, requestedMatchId: String?) {
        if (!isCurrentDetailLoad(requestToken, requestedMatchId)) return
        reportResult("match_detail", "error", error)
        currentDetail = null
        resetMatchTabData()
        stopChatSession(clearMessages = true)
        setState {
            it.copy(
                isLoading = false,
                title = "",
                statusText = "",
                detail = null,
                chatConnectionState = ChatConnectionState.Idle,
                isChatJoined = false,
                chatRoomId = null,
                isSendingMessage = false,
                chatError = null,
                isTabLoading = false,
                unreadCount = 0,
                messages = emptyList(),
                mediaSources = emptyList(),
                isMediaLoading = false,
                mediaMode = MatchDetailMediaMode.None,
                mediaUrl = "",
                isMediaPlaying = false,
                mediaProgress = 0f,
                mediaTitle = "",
                error = error,
            )
        }
    }

    /**
     * A load result applies only if no newer load has started (same token) and the screen still
     * shows the same match. This drops late responses from superseded requests.
     */
    private fun isCurrentDetailLoad(requestToken: Long, requestedMatchId: String?): Boolean {
        return requestToken == detailLoadToken && requestedMatchId == currentMatchId
    }

}
