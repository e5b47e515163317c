package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionChecker
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionPayload
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MatchDetailViewModel(
    val repository: MatchRepository,
    private val admissionChecker: MatchDetailAdmissionChecker,
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>(MatchDetailUiState()) {

    private var currentDetail: MatchDetail? = null
    private var detailLoadJob: Job? = null
    private var detailLoadToken: Long = 0L

    private fun onPlayerClicked(playerId: String) {
        val detail = currentDetail ?: return
        val leftPlayer = detail.leftPlayer
        val rightPlayer = detail.rightPlayer
        // An id that matches neither side is treated as the right player.
        val isLeftPlayer = leftPlayer.playerId == playerId
        val player = if (isLeftPlayer) leftPlayer else rightPlayer
        val opponent = if (isLeftPlayer) rightPlayer else leftPlayer
        // A blank id only shows a toast and never opens a player page.
        if (player.playerId.isBlank()) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.PlayerProfileUnavailable))
            }
            return
        }
        if (player.name.isNotBlank()) {
            // Tracking is skipped for nameless players, but navigation still happens.
            UmengTrack.playerClick(player.playerId, player.name, "match_detail")
        }
        viewModelScope.launch {
            val target = MatchPlayerNavTarget(
                player.playerId,
                player.name,
                player.avatarUrl,
                // Fall back to the first letter of the name when no avatar label is set.
                player.avatarLabel.ifBlank { player.name.take(1) },
                player.country,
                player.seed,
                player.recentForm,
                player.winRate,
                player.highlight,
                detail.title,
                detail.stage,
                if (isLeftPlayer) detail.leftScore else detail.rightScore,
                opponent.name,
                if (isLeftPlayer) detail.rightScore else detail.leftScore,
            )
            sendEffect(MatchDetailUiEffect.OpenPlayer(target))
        }
    }

    private fun onMenuClicked() {
        setState { copy(showMenu = true) }
    }

    private fun onMenuDismissed() {
        setState { copy(showMenu = false) }
    }

    private fun onMenuActionClicked(actionKey: String) {
        // The menu closes for every action. Unknown keys fall back to the in-progress toast.
        setState { copy(showMenu = false) }
        viewModelScope.launch {
            val code = when (actionKey) {
                "subscribe" -> MatchDetailToastCode.Subscribed
                "share" -> MatchDetailToastCode.ShareComingSoon
                "feedback" -> MatchDetailToastCode.FeedbackComingSoon
                else -> MatchDetailToastCode.FeatureInProgress
            }
            sendEffect(MatchDetailUiEffect.ShowToast(code))
        }
    }

    private fun loadAndCheckAdmission(
        matchId: String,
        preserveTab: Boolean,
        admittedPayload: MatchDetailAdmissionPayload? = null,
        hasLive: Boolean? = null,
    ) {
        // Each load gets a new token so results of superseded loads can be ignored.
        val requestToken = ++detailLoadToken
        // Cancel the previous load and clear its detail and tabs before the new request starts, so
        // the old data is not shown under the new match.
        detailLoadJob?.cancel()
        currentDetail = null
        resetMatchTabData()
        stopChatSession(true)
        setState {
            copy(
                isLoading = true,
                matchId = matchId,
                title = "",
                stageText = "",
                errorMessage = null,
                showBetting = false,
                updates = emptyList(),
                hasLive = false,
                mediaMode = MatchDetailMediaMode.None,
                mediaUrl = "",
                isUpdatesListVisible = false,
                showMenu = false,
                playerDetail = null,
            )
        }
        detailLoadJob = viewModelScope.launch {
            when (val result = resolveAdmission(matchId, admittedPayload, hasLive)) {
                is MatchDetailAdmissionResult.Admitted -> {
                    // Checked after the suspend call returns, since a newer load may have started
                    // while it ran.
                    if (!isCurrentDetailLoad(requestToken, matchId)) return@launch
                    val detail = result.payload.detail
                    // An admitted result without a detail is reported as an unknown failure rather
                    // than shown empty.
                    if (detail == null) {
                        handleDetailLoadFailure(AppError.Unknown, requestToken, matchId)
                        return@launch
                    }
                    publishAdmittedDetail(detail, preserveTab, result.payload.comparison)
                }
                MatchDetailAdmissionResult.Unavailable -> {
                    if (!isCurrentDetailLoad(requestToken, matchId)) return@launch
                    sendEffect(MatchDetailUiEffect.CloseWithToast(R.string.match_detail_no_live))
                }
                is MatchDetailAdmissionResult.Failure ->
                    handleDetailLoadFailure(result.error, requestToken, matchId)
            }
        }
    }

    private suspend fun resolveAdmission(
        matchId: String,
        admittedPayload: MatchDetailAdmissionPayload?,
        hasLive: Boolean?,
    ): MatchDetailAdmissionResult {
        if (admittedPayload?.detail != null) {
            return MatchDetailAdmissionResult.Admitted(admittedPayload)
        }
        // An admitted payload without a detail, or a known live flag, skips the admission check
        // and loads the detail directly. Only a missing payload with hasLive null or false runs
        // the full check.
        if (admittedPayload == null && hasLive != true) {
            return admissionChecker.check(matchId)
        }
        return when (val result = repository.loadMatchDetail(matchId)) {
            is AppResult.Failure -> MatchDetailAdmissionResult.Failure(result.error)
            is AppResult.Success -> MatchDetailAdmissionResult.Admitted(
                admittedPayload?.copy(detail = result.value)
                    ?: MatchDetailAdmissionPayload(matchId, result.value, null)
            )
        }
    }
}
