package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.text.takeUtf16Text
import com.brivirio.billiard.core.common.text.utf16Length
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.ChatRoomSessionHandle
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.data.repository.MatchChatSendStatus
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.launch

class MatchDetailViewModel(
    private val dataRepository: DataRepository,
) : MviViewModel<MatchDetailUiState,
    MatchDetailUiEvent,
    MatchDetailUiEffect>(MatchDetailUiState()) {

    private var currentDetail: MatchDetail? = null

    private var currentMatchId: String? = null

    // Shows the loading indicator only when no record groups are present yet.
    private fun loadMatchRecordState(
        state: MatchDetailUiState,
    ): MatchDetailUiState {
        // Keeps the loaded flag only while record groups exist, and clears any earlier error.
        return state.copy(
            matchRecordLoading = state.matchRecordGroups.isEmpty(),
            matchRecordLoaded = state.matchRecordGroups.isNotEmpty() && state.matchRecordLoaded,
            matchRecordError = null,
        )
    }

    private fun onMatchRecordClicked(
        battleId: String,
        autoPlayLive: Boolean,
        autoPlayReplay: Boolean,
    ) {
        val targetMatchId = battleId.trim()
        if (targetMatchId.isBlank()) return
        // Checks both the loaded detail id and the requested id, so a match that is still loading
        // also counts as current.
        if (targetMatchId == currentDetail?.id || targetMatchId == currentMatchId) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.CurrentMatch))
            }
            return
        }

        viewModelScope.launch {
            sendEffect(
                MatchDetailUiEffect.OpenMatch(
                    targetMatchId,
                    autoPlayReplay,
                    autoPlayLive,
                ),
            )
        }
    }

    private fun onDraftChanged(value: String) {
        // Caps the draft at 250 UTF-16 units; pasting 260 keeps the first 250 and shows the
        // too-long toast.
        val previousSafeValue = value.takeUtf16Text(MAX_CHAT_MESSAGE_LENGTH)
        setState {
            copy(
                draftMessage = previousSafeValue,
            )
        }
        if (previousSafeValue != value) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.MessageTooLong))
            }
        }
    }

    private fun onSendMessage() {
        val session = activeChatSession ?: return
        val detail = currentDetail ?: return
        if (!detail.chatRoomAvailable) return
        if (state.value.chatConnectionState != ChatConnectionState.Connected) return
        val content = state.value.draftMessage.trim()
        if (content.isBlank()) return
        // Length is measured in UTF-16 units, the same unit as the draft cap.
        if (content.utf16Length() > MAX_CHAT_MESSAGE_LENGTH) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.MessageTooLong))
            }
            return
        }
        withChatPostingPermission {
            enqueueChatMessage(session, content)
        }
    }

    private fun onRetrySend(messageId: String) {
        val session = activeChatSession ?: return
        val detail = currentDetail ?: return
        if (!detail.chatRoomAvailable) return
        if (state.value.chatConnectionState != ChatConnectionState.Connected) return
        state.value.chatMessages.firstOrNull { it.id == messageId } ?: return
        withChatPostingPermission {
            retryChatMessage(session, messageId)
        }
    }

    private var activeChatSession: ChatRoomSessionHandle? = null

    private fun enqueueChatMessage(session: ChatRoomSessionHandle, content: String) {
        // Re-checks the session and connection because they may have changed since the caller
        // checked them; a message is never queued on a replaced session.
        if (activeChatSession?.id != session.id) return
        if (state.value.chatConnectionState != ChatConnectionState.Connected) return
        val localMessageId = nextLocalMessageId()
        val displayName = ownChatDisplayName()
        val pendingMessage = MatchChatMessage(
            id = localMessageId,
            displayName = displayName,
            content = content,
            sendStatus = MatchChatSendStatus.Sending,
            own = true,
        )
        setState {
            copy(
                selectedTab = MatchDetailTab.ChatRoom,
                chatMessages = chatMessages + pendingMessage,
                draftMessage = if (draftMessage.trim() == content) "" else draftMessage,
            )
        }
        // The local id is also the id that a retry later looks up.
        sendMessage(session, localMessageId, content)
    }

    private fun retryChatMessage(session: ChatRoomSessionHandle, messageId: String) {
        if (activeChatSession?.id != session.id) return
        if (state.value.chatConnectionState != ChatConnectionState.Connected) return
        // Only Failed messages can be retried; a tap on a message still Sending or already sent
        // does nothing, so it is not sent twice.
        val target = state.value.chatMessages.firstOrNull { it.id == messageId && it.sendStatus == MatchChatSendStatus.Failed }
            ?: return
        setState {
            copy(
                chatMessages = chatMessages.map { message ->
                    if (message.id == messageId) {
                        message.copy(
                            sendStatus = MatchChatSendStatus.Sending,
                        )
                    } else {
                        message
                    }
                },
            )
        }
        sendMessage(session, messageId, target.content)
    }

    private fun ownChatDisplayName(): String {
        // Falls back to an empty name when no profile is cached.
        return dataRepository.getCachedUserProfile()?.nickname.orEmpty()
    }

    private fun withChatPostingPermission(onAllowed: () -> Unit) {
        val profile = dataRepository.getCachedUserProfile()
        // A missing cached profile is not treated as muted, so posting is allowed.
        if (profile?.muted == true) {
            showChatToast(MatchDetailToastCode.Muted)
            return
        }
        onAllowed()
    }

    private fun showChatToast(code: MatchDetailToastCode) {
        viewModelScope.launch {
            sendEffect(MatchDetailUiEffect.ShowToast(code))
        }
    }

    companion object {
        /**
         * Counted in UTF-16 code units, so an emoji outside the basic plane uses 2.
         */
        private const val MAX_CHAT_MESSAGE_LENGTH = 250
    }

}
