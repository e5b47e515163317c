package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.ChatFailureReason
import com.brivirio.billiard.core.data.repository.ChatRoomEvent
import com.brivirio.billiard.core.data.repository.ChatRoomRepository
import com.brivirio.billiard.core.data.repository.ChatRoomSessionHandle
import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListUiState

class MatchDetailViewModel(
    private val chatRoomRepository: ChatRoomRepository,
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>(MatchDetailUiState()) {
    private var currentMatchId: String? = null
    private var activeChatSession: ChatRoomSessionHandle? = null

    private val receivedMessageKeys = linkedSetOf<String>()
    private var localMessageSeed = 0

    private var playerStatsRequestToken = 0L
    private var matchRecordRequestToken = 0L
    private var liveTabRefreshToken = 0L
    private var pendingLiveTimelineRefreshFailureToast = false
    private var reuseAdmissionPlayerStats = false
    private var chatHistoryPagingState: PagedListUiState<MatchChatMessage>? = null
    private var liveTimelinePagingState: PagedListUiState<MatchLiveEvent>? = null

    private data class AutoMediaStart(
        val mode: MatchDetailMediaMode,
        val url: String,
    )

    /**
     * Events from an earlier or dropped session are ignored by comparing session ids, so a late
     * message from a previous match cannot leak into this one.
     */
    private fun onChatRoomEvent(event: ChatRoomEvent) {
        val session = activeChatSession ?: return
        if (event.sessionId != session.id) return
        when (event) {
            is ChatRoomEvent.MessageReceived -> {
                val key = identityKey(event.message)
                // add() returns false when the key is already known, so a message seen in history
                // or delivered twice is not appended again.
                if (!receivedMessageKeys.add(key)) return
                setState {
                    copy(
                        chatMessages = chatMessages + event.message,
                    )
                }
            }

            is ChatRoomEvent.StateChanged -> {
                val imState = event.state as? ChatConnectionState.Failed
                // Only an auth failure drops the session and wipes history and keys; other
                // failures or state changes just update the connection state.
                if (imState?.reason == ChatFailureReason.Auth) {
                    activeChatSession = null
                    receivedMessageKeys.clear()
                    resetChatHistoryPaging(clearMessages = true)
                    setState {
                        copy(
                            imConnectionState = event.state,
                            errorMessage = "",
                        )
                    }
                } else {
                    setState {
                        copy(
                            imConnectionState = event.state,
                        )
                    }
                }
            }
        }
    }

    private fun applyChatHistoryPagingState(newState: PagedListUiState<MatchChatMessage>) {
        chatHistoryPagingState = newState
        // History goes first, then live messages; on a shared key the live copy wins but keeps the
        // history entry's position.
        val merged = mergeChatMessages(
            initialMessages = newState.items,
            currentMessages = state.value.chatMessages,
        )
        // Keys are rebuilt from the merged list so later dedup matches exactly what is shown.
        receivedMessageKeys.clear()
        merged.forEach { receivedMessageKeys.add(identityKey(it)) }
        setState {
            copy(
                isChatHistoryLoading = newState.isInitialLoading,
                chatHistoryInitialError = newState.initialError,
                isChatHistoryLoadingMore = newState.isLoadingMore,
                chatHistoryLoadMoreError = newState.loadMoreError,
                isChatHistoryEndReached = newState.isEndReached,
                chatHistoryPageNum = newState.pageNum,
                chatMessages = merged,
            )
        }
    }

    private fun applyLiveTimelinePagingState(newState: PagedListUiState<MatchLiveEvent>) {
        liveTimelinePagingState = newState
        setState {
            copy(
                liveTimelinePaging = newState,
            )
        }
    }

    private fun resetMatchTabData() {
        playerStatsRequestToken += 1
        matchRecordRequestToken += 1
        liveTabRefreshToken += 1
        pendingLiveTimelineRefreshFailureToast = false
        reuseAdmissionPlayerStats = false
        // 清空 Tab 临时状态，并让进行中请求的令牌失效。
        liveTimelinePagingController.replaceState(PagedListUiState(pageSize = 10))
        setState {
            copy(
                liveTimelineFeedItems = emptyList(),
                isPlayerStatsLoading = false,
                isMatchRecordLoading = false,
                hasPlayerStatsLoadedOnce = false,
                playerStatsError = null,
                playerStats = emptyList(),
                hasLiveTabLoadedOnce = false,
                isLiveTabAutoRefreshing = false,
                matchRecordError = null,
                matchRecords = emptyList(),
                bottomRankingEntries = emptyList(),
                isPlayerStatsRefreshQueued = false,
                mediaMode = MatchDetailMediaMode.None,
                mediaUrl = "",
                shouldShowPermissionLostOverlay = false,
            )
        }
    }

    /**
     * 按 eventId 去重合并实时事件，同一 eventId 保留后到的条目。
     */
    internal fun mergeLiveTimelineEvents(
        existing: List<MatchLiveEvent>,
        incoming: List<MatchLiveEvent>,
    ): List<MatchLiveEvent> {
        // A LinkedHashMap keeps the position of an id's first occurrence while the later value
        // overwrites it, so updated events stay in place.
        val byEventId = linkedMapOf<String, MatchLiveEvent>()
        (existing + incoming).forEach { event ->
            byEventId[event.id] = event
        }
        return byEventId.values.toList()
    }

    private fun resetChatHistoryPaging(clearMessages: Boolean) {
        chatHistoryPagingController.replaceState(
            PagedListUiState(pageSize = 50),
        )
        // With clearMessages false only the paging controller is reset; shown messages and their
        // keys stay.
        if (clearMessages) {
            receivedMessageKeys.clear()
            setState {
                copy(
                    isChatHistoryLoading = false,
                    chatHistoryInitialError = null,
                    isChatHistoryLoadingMore = false,
                    chatHistoryLoadMoreError = null,
                    isChatHistoryEndReached = false,
                    chatHistoryPageNum = 0,
                    chatMessages = emptyList(),
                )
            }
        }
    }

    /**
     * 向下翻页，直到出现本地可展示消息、明确无更多页，或返回失败。
     */
    private suspend fun loadDisplayableChatHistoryPage(
        sessionId: Long,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MatchChatMessage>> {
        var page = pageNum
        // Empty pages that still report more are skipped; the loop ends only on a non-empty page,
        // the last page, or a failure.
        while (true) {
            when (val result = chatRoomRepository.loadMessageHistoryPage(sessionId = sessionId, pageNum = page, pageSize = pageSize)) {
                is AppResult.Failure -> return result
                is AppResult.Success -> {
                    val value = result.value
                    if (value.items.isNotEmpty() || !value.hasMore) return result
                    // Taking the larger of the requested and returned page number keeps paging
                    // moving forward; asking for page 3 and getting pageNum 2 back next requests
                    // 4.
                    val effectivePage = maxOf(page, value.pageNum)
                    page = effectivePage + 1
                }
            }
        }
    }

    private fun mergeChatMessages(
        initialMessages: List<MatchChatMessage>,
        currentMessages: List<MatchChatMessage>,
    ): List<MatchChatMessage> {
        val merged = linkedMapOf<String, MatchChatMessage>()
        (initialMessages + currentMessages).forEach { message ->
            merged[identityKey(message)] = message
        }
        return merged.values.toList()
    }

    private fun identityKey(message: MatchChatMessage): String =
        if (message.imSequence > 0L) {
            "seq:${message.imSequence}"
        } else {
            // 优先用 serverMessageId
            "id:${message.serverMessageId ?: message.id}"
        }

    /**
     * Ids look like "local_<matchId>_3"; the seed only grows, so ids stay unique for this view
     * model.
     */
    private fun nextLocalMessageId(): String {
        localMessageSeed += 1
        return "local_${currentMatchId}_$localMessageSeed"
    }

    override fun onCleared() {
        reportLiveExitIfNeeded()
        super.onCleared()
    }

    private fun reportResult(action: String, result: String, error: AppError?) {
    }

    companion object
}
