/*
 * The contract for match chat rooms: openSession returns a handle whose id is the key for
 * retrySession, sendText, history paging and closeSession, while events carries messages and state
 * changes tagged with that id. Account-level calls cover push registration binding, profile
 * updates and clearing on auth change.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult
import kotlinx.coroutines.flow.Flow

interface ChatRoomRepository {
    val events: Flow<ChatRoomEvent>

    suspend fun openSession(request: ChatRoomRequest): AppResult<ChatRoomSessionHandle>

    suspend fun retrySession(sessionId: Long): AppResult<Unit>

    suspend fun sendText(
        sessionId: Long,
        localMessageId: String,
        content: String,
    ): AppResult<ChatSendReceipt>

    suspend fun loadMessageHistoryPage(
        sessionId: Long,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MatchChatMessage>>

    suspend fun validateMessage(
        roomId: String,
        content: String,
    ): AppResult<Unit>

    suspend fun closeSession(sessionId: Long)

    /**
     * The default does nothing and reports success, so only implementations that override it do
     * real connection work.
     */
    suspend fun connectAccount(): AppResult<Unit> = AppResult.Success(Unit)

    suspend fun bindPushRegistrationId(registrationId: String): AppResult<Unit>

    suspend fun updateCurrentUserProfile()

    suspend fun clearForAuthChange()
}
