/*
 * An in-memory ChatRoomRepository that keeps at most one active session and reports connection
 * state through a shared flow. openSession checks the request, gives the session the next id from
 * an atomic counter and replaces any earlier session. Retry, history and send calls compare their
 * id with the active session's id and fail as stale on a mismatch. closeSession or
 * clearForAuthChange drop the session.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class FakeChatRoomRepository : ChatRoomRepository {
  private val sessionSequence = AtomicLong(0L)
  /**
   * Replay is zero, so events emitted while nothing collects are lost; the buffer of 16 lets
   * tryEmit succeed without suspending until it fills.
   */
  private val _events = MutableSharedFlow<ChatRoomEvent>(extraBufferCapacity = 16)
  override val events: Flow<ChatRoomEvent> = _events.asSharedFlow()
  private var activeSession: ChatRoomSessionHandle? = null
  private var activeSessionViewOnly = false

  override suspend fun bindPushRegistrationId(registrationId: String): AppResult<Unit> {
    if (registrationId.isBlank()) {
      return AppResult.Failure(AppError.Biz("biz_im_invalid_registration_id"))
    }
    return AppResult.Success(Unit)
  }

  override suspend fun openSession(request: ChatRoomRequest): AppResult<ChatRoomSessionHandle> {
    // matchId is always required; realtime requests also need timGroupId, and others need roomId,
    // so allowRealtime=false with a blank roomId fails even when timGroupId is set.
    if (request.matchId.isBlank() || if (request.allowRealtime) request.timGroupId.isBlank() else request.roomId.isBlank()) {
      return AppResult.Failure(AppError.Biz("biz_im_invalid_room"))
    }
    val session = ChatRoomSessionHandle(
      id = sessionSequence.incrementAndGet(),
      matchId = request.matchId,
      timGroupId = request.timGroupId,
      roomId = request.roomId,
    )
    activeSession = session
    // A view-only session can load history but sendText rejects it.
    activeSessionViewOnly = !request.allowRealtime
    _events.tryEmit(ChatRoomEvent.StateChanged(session.id, ChatConnectionState.Connected))
    return AppResult.Success(session)
  }

  override suspend fun retrySession(sessionId: Long): AppResult<Unit> {
    if (activeSession?.id != sessionId) {
      return AppResult.Failure(AppError.Biz("biz_im_stale_session"))
    }
    _events.tryEmit(ChatRoomEvent.StateChanged(sessionId, ChatConnectionState.Connected))
    return AppResult.Success(Unit)
  }

  override suspend fun loadMessageHistoryPage(
    sessionId: Long,
    pageNum: Int,
    pageSize: Int,
  ): AppResult<PagedResult<MatchChatMessage>> {
    if (activeSession?.id != sessionId) {
      return AppResult.Failure(AppError.Biz("biz_im_stale_session"))
    }
    // Echoes the requested page number and size with no items, so a caller stops paging after one
    // call.
    return AppResult.Success(
      PagedResult(
        items = emptyList(),
        pageNum = pageNum,
        pageSize = pageSize,
        total = 0,
        hasMore = false,
      ),
    )
  }

  override suspend fun closeSession(sessionId: Long) {
    // A stale id leaves a newer session open.
    if (activeSession?.id == sessionId) {
      activeSession = null
    }
  }

  override suspend fun sendText(
    sessionId: Long,
    localMessageId: String,
    content: String,
  ): AppResult<ChatSendReceipt> {
    if (activeSession?.id != sessionId || activeSessionViewOnly) {
      return AppResult.Failure(AppError.Biz("biz_im_not_connected"))
    }
    // A local id of "abc" yields the server id "fake_abc".
    return AppResult.Success(ChatSendReceipt(serverMessageId = "fake_$localMessageId"))
  }

  override suspend fun validateMessage(
    roomId: String,
    content: String,
  ): AppResult<Unit> = AppResult.Success(Unit)

  override suspend fun clearForAuthChange() {
    activeSession = null
  }

  override suspend fun updateCurrentUserProfile() = Unit
}
