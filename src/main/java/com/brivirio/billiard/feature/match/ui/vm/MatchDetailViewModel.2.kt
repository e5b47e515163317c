package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.ChatFailureReason
import com.brivirio.billiard.core.data.repository.ChatRoomRepository
import com.brivirio.billiard.core.data.repository.ChatRoomSessionHandle
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import kotlinx.coroutines.launch
import kotlin.math.abs

class MatchDetailViewModel(
    private val repository: MatchRepository,
    private val chatRoomRepository: ChatRoomRepository,
    private val configRepository: ConfigRepository
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>(
    initialState = MatchDetailUiState()
) {
    private var currentDetail: MatchDetail? = null

    private var currentMatchId: String = ""

    private var activeChatSession: ChatRoomSessionHandle? = null

    private var chatHistoryPagingState: PagedListUiState<MatchChatMessage> = PagedListUiState()

    private fun onRetryChat() {
        val session = activeChatSession
        // Without a session there is nothing to retry, so a fresh open is forced instead.
        if (session == null) {
            openChatIfNeeded(force = true)
            return
        }
        setState {
            copy(
                chatConnectionState = ChatConnectionState.Connecting
            )
        }
        viewModelScope.launch {
            when (val result = chatRoomRepository.retrySession(session.id)) {
                is AppResult.Success -> {
                    // Ignore the result if another session replaced this one meanwhile.
                    if (activeChatSession?.id == session.id) {
                        setState {
                            copy(
                                chatConnectionState = ChatConnectionState.Connected
                            )
                        }
                        // After reconnecting, history paging starts over but the messages already
                        // shown are kept.
                        resetChatHistoryPaging(clearMessages = false)
                        getChatHistoryPagingController().enter()
                    }
                }

                is AppResult.Failure -> {
                    // The same guard as on success keeps a stale failure from overwriting the
                    // state of a newer session.
                    if (activeChatSession?.id == session.id) {
                        setState {
                            copy(
                                chatConnectionState = ChatConnectionState.Failed(
                                    error = result.error,
                                    reason = if (result.error == AppError.Auth) {
                                        ChatFailureReason.Auth
                                    } else {
                                        ChatFailureReason.Unknown
                                    }
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun onRetryChatHistory() {
        if (activeChatSession == null) return
        // A load-more error retries only the next page. Otherwise the initial load is retried.
        if (chatHistoryPagingState.loadMoreError != null) {
            getChatHistoryPagingController().retryLoadMore()
        } else {
            getChatHistoryPagingController().retryInitial()
        }
    }

    private fun onBackClicked() {
        reportLiveExitIfNeeded()
        viewModelScope.launch {
            sendEffect(MatchDetailUiEffect.NavigateBack)
        }
    }

    /**
     * Returns "" when either the configured base or the match id is blank. The id comes from
     * state, falls back to currentMatchId, and is trimmed. For example, base "B/" and id " 42 "
     * give "B/42".
     */
    fun currentShareUrl(): String {
        val base = configRepository.getCurrentConfig()
            ?.battleShareUrl
            .orEmpty()
            .ifBlank { return "" }

        val matchId = state.value.matchId
            .ifBlank { currentMatchId }
            .trim()
            .ifEmpty { return "" }

        // No separator is inserted, so the base must already end with whatever precedes the id.
        return base + matchId
    }

    private fun onMediaBackClicked() {
        // While a player is open, back closes it and resets speed to 1 instead of leaving the
        // screen. Leaving Live also reports the exit.
        if (state.value.mediaMode == MatchDetailMediaMode.Replay ||
            state.value.mediaMode == MatchDetailMediaMode.Live
        ) {
            if (state.value.mediaMode == MatchDetailMediaMode.Live) {
                reportLiveExitIfNeeded()
            }
            setState {
                copy(
                    mediaMode = MatchDetailMediaMode.None,
                    mediaUrl = "",
                    mediaFullscreen = false,
                    playbackRate = 1f
                )
            }
        } else {
            reportLiveExitIfNeeded()
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.NavigateBack)
            }
        }
    }

    private fun onWatchLiveClicked() {
        val detail = currentDetail
        if (detail?.status != MatchStatus.Live) return
        val primaryLiveUrl = state.value.liveSources
            .firstOrNull { it.url.isNotBlank() }
            ?.url
            ?.takeIf { it.isNotBlank() }
        if (primaryLiveUrl == null) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.NoLiveSource))
            }
            return
        }
        setState {
            copy(
                mediaMode = MatchDetailMediaMode.Live,
                mediaUrl = primaryLiveUrl,
                mediaFullscreen = false,
                playbackRate = 1f
            )
        }
        reportLivePlayStart()
    }

    private fun onLiveSourceSheetDismissed() {
        setState {
            copy(liveSourceSheetVisible = false)
        }
    }

    private fun onLiveSourceSelected(index: Int) {
        val current = state.value
        // A selection arriving after the sheet was hidden is dropped, and so is an out-of-range
        // index.
        if (!current.liveSourceSheetVisible) return
        val source = current.liveSources.getOrNull(index) ?: return
        setState {
            copy(liveSourceSheetVisible = false)
        }
        viewModelScope.launch {
            sendEffect(MatchDetailUiEffect.OpenLiveUrl(source.url))
        }
    }

    private fun onLiveQualitySelected(url: String) {
        val target = url.trim()
        if (target.isBlank()) return
        val current = state.value
        // Quality only changes during live playback, and picking the current URL leaves state
        // untouched.
        if (current.mediaMode != MatchDetailMediaMode.Live || current.mediaUrl == target) return
        setState { copy(mediaUrl = target) }
    }

    private fun onPlaybackRateSelected(rate: Float) {
        if (state.value.mediaMode != MatchDetailMediaMode.Replay) return
        // Anything that is not a positive rate falls back to normal speed.
        val resolvedRate = if (rate > 0f) rate else 1f
        // Rates within 0.001 count as equal, so 1.0 after 1.0004 does not update state.
        if (abs(state.value.playbackRate - resolvedRate) < 0.001f) return
        setState { copy(playbackRate = resolvedRate) }
    }

    private fun onWatchReplayClicked() {
        val detail = currentDetail ?: return
        // Replay is not offered once the live stream has started. It uses the first non-blank
        // replay URL.
        if (detail.liveStarted) return
        val replayUrl = detail.replayUrls.firstOrNull { it.isNotBlank() } ?: return
        setState {
            copy(
                mediaMode = MatchDetailMediaMode.Replay,
                mediaUrl = replayUrl,
                mediaFullscreen = false,
                playbackRate = 1f
            )
        }
    }

}
