package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.ChatFailureReason
import com.brivirio.billiard.core.data.repository.ChatRoomRepository
import com.brivirio.billiard.core.data.repository.ChatRoomRequest
import com.brivirio.billiard.core.data.repository.ChatRoomSessionHandle
import com.brivirio.billiard.core.data.repository.MatchChatSendStatus
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.launch

class MatchDetailViewModel(
    private val repository: MatchRepository,
    private val chatRoomRepository: ChatRoomRepository,
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>(MatchDetailUiState()) {

    private var activeChatSession: ChatRoomSessionHandle? = null
    private var chatOpenToken: Long = 0L
    private var currentDetail: MatchDetail? = null
    private var foreground: Boolean = false
    private val receivedMessageKeys = LinkedHashSet<String>()

    private fun sendMessage(session: ChatRoomSessionHandle, messageId: String, content: String) {
        viewModelScope.launch {
            when (val result = chatRoomRepository.sendText(session.id, messageId, content)) {
                is AppResult.Success -> {
                    // Ignore results that arrive after the chat session has changed.
                    if (activeChatSession?.id != session.id) return@launch
                    reportResult("send", "success")
                    sendEffect(MatchDetailUiEffect.DismissSoftKeyboard)
                    setState {
                        copy(
                            chatMessages = chatMessages.map { message ->
                                if (message.id == messageId) {
                                    message.copy(
                                        userName = message.userName.ifBlank { ownChatDisplayName() },
                                        serverMessageId = result.value.serverMessageId,
                                        sendStatus = MatchChatSendStatus.Sent,
                                    )
                                } else {
                                    message
                                }
                            },
                        )
                    }
                }

                is AppResult.Failure -> {
                    if (activeChatSession?.id != session.id) return@launch
                    val muted = isTencentImMutedError(result.error)
                    val roomClosed = isUnjoinedAvChatRoomError(result.error)
                    if (muted) {
                        // The mute refresh runs in its own coroutine so the failed status and
                        // toast are not held up by it.
                        viewModelScope.launch { refreshChatMuteState() }
                    }
                    // Only a closed-room error replaces the detail; otherwise the state keeps its
                    // current detail.
                    val closedDetail = if (roomClosed) markChatRoomClosed() else null
                    reportResult("send", "error", result.error)
                    setState {
                        copy(
                            detail = closedDetail ?: detail,
                            chatMessages = chatMessages.map { message ->
                                if (message.id == messageId) {
                                    message.copy(sendStatus = MatchChatSendStatus.Failed)
                                } else {
                                    message
                                }
                            },
                        )
                    }
                    val code = when {
                        muted -> MatchDetailToastCode.Muted
                        roomClosed -> MatchDetailToastCode.ChatRoomClosed
                        else -> MatchDetailToastCode.SendFailed
                    }
                    // The muted and closed-room toasts use their own text, so no server message
                    // override is passed.
                    val error = if (muted || roomClosed) null else result.error
                    sendEffect(MatchDetailUiEffect.ShowToast(code, error?.toChatSendMessageOverride()))
                }
            }
        }
    }

    // Only readable business messages are shown; raw error codes fall back to the default toast text.
    private fun AppError.toChatSendMessageOverride(): String? {
        val message = (this as? AppError.Biz)?.message ?: return null
        // Blank messages and those prefixed "biz_" or "im_sdk_" count as raw codes.
        if (message.isBlank() || message.startsWith("biz_") || message.startsWith("im_sdk_")) return null
        return message
    }

    /**
     * Exact match on one error code string; any other code falls through to the generic send
     * failure.
     */
    private fun isTencentImMutedError(error: AppError): Boolean =
        (error as? AppError.Biz)?.message == "im_sdk_10017"

    /**
     * Case-insensitive substring match, so variants of the message still count as a closed room.
     */
    private fun isUnjoinedAvChatRoomError(error: AppError): Boolean =
        (error as? AppError.Biz)?.message?.contains("unjoined avchatroom", ignoreCase = true) == true

    private fun openChatIfNeeded(force: Boolean = false) {
        val detail = currentDetail ?: return
        val allowRealtime = detail.chatRoomAvailable
        if (!foreground) return
        // Realtime chat needs a group id; the non-realtime path needs a room id. Without the one
        // it needs, no session is opened.
        if (allowRealtime && detail.timGroupId.isBlank()) return
        if (!allowRealtime && detail.chatRoomId.isBlank()) return
        // Without force, a session already bound to the same match, group and room is reused
        // rather than reopened.
        if (!force) {
            val session = activeChatSession
            if (session?.matchId == detail.id &&
                session?.timGroupId == detail.timGroupId &&
                session?.roomId == detail.chatRoomId
            ) {
                return
            }
        }
        // Bumping the token marks any open still in flight as stale; its success branch then
        // closes the session it opened, and its failure is ignored.
        val token = ++chatOpenToken
        // Dedup keys belong to one session and start empty for the new one.
        receivedMessageKeys.clear()
        resetChatHistoryPaging(true)
        setState { copy(chatConnectionState = ChatConnectionState.Connecting, chatInput = "") }
        viewModelScope.launch {
            val request = ChatRoomRequest(detail.id, detail.timGroupId, detail.chatRoomId, allowRealtime)
            when (val result = chatRoomRepository.openSession(request)) {
                is AppResult.Success -> {
                    // All three must still hold when the open returns: the newest request, the
                    // screen in the foreground, and the same match.
                    if (token == chatOpenToken && foreground && currentDetail?.id == detail.id) {
                        activeChatSession = result.value
                        setState { copy(chatConnectionState = ChatConnectionState.Connected) }
                        chatHistoryPagingController.enter()
                    } else {
                        // The request is stale, so release the session it opened.
                        chatRoomRepository.closeSession(result.value.id)
                    }
                }

                is AppResult.Failure -> {
                    if (token != chatOpenToken) return@launch
                    setState {
                        copy(
                            chatConnectionState = ChatConnectionState.Failed(
                                result.error,
                                if (result.error == AppError.Auth) ChatFailureReason.Auth else ChatFailureReason.Unknown,
                            ),
                            chatJoining = false,
                        )
                    }
                }
            }
        }
    }

    private fun stopChatSession(clearMessages: Boolean) {
        // Bumping the token here makes a pending openSession land in the stale branch, so a
        // session opened after stopping is closed rather than kept.
        chatOpenToken += 1L
        val session = activeChatSession
        // Cleared before closing so late send results fail the session id check and are dropped.
        activeChatSession = null
        receivedMessageKeys.clear()
        resetChatHistoryPaging(clearMessages)
        setState { copy(chatConnectionState = ChatConnectionState.Idle, chatInput = "") }
        if (session != null) {
            viewModelScope.launch {
                chatRoomRepository.closeSession(session.id)
            }
        }
    }
}
