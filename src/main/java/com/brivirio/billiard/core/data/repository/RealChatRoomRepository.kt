/*
 * Manages one chat room session at a time over an IM client and a backend API. openSession
 * validates the request, bumps a global generation counter and, under one mutex, closes any
 * earlier session, then logs the IM account in and joins the group; view-only sessions skip the IM
 * and serve only server history. Async work (SDK events, report retries, signature recovery)
 * re-checks isCurrent, so work for a closed or retried session stops. SDK events collected from
 * init become StateChanged and MessageReceived events on a shared flow, and the user signature is
 * cached with its expiry.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.text.utf16Length
import com.brivirio.billiard.core.im.TencentImClient
import com.brivirio.billiard.core.im.TencentImEvent
import com.brivirio.billiard.core.im.TencentImLoginStatus
import com.brivirio.billiard.core.im.TencentImResult
import com.brivirio.billiard.core.network.api.ImApiService
import com.brivirio.billiard.core.network.dto.BindImRegistrationIdReq
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.MessageValidateReq
import com.brivirio.billiard.core.network.dto.RoomJoinLeaveReq
import com.brivirio.billiard.core.network.dto.RoomMessagePageReq
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The default scope uses a SupervisorJob, so one failing launched coroutine does not cancel the
 * SDK event collector or the other jobs. clockMillis is read only by loadSignature for its expiry
 * checks.
 */
internal class RealChatRoomRepository(
    private val apiService: ImApiService,
    private val imClient: TencentImClient,
    private val currentUserProvider: CurrentImUserProvider,
    private val clockMillis: () -> Long = { System.currentTimeMillis() },
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) : ChatRoomRepository {
    // Immutable snapshot of the one stored session; every update replaces it through copy. joined
    // becomes true only after joinGroup succeeds, and only joined sessions are quit on close.
    // viewOnly sessions never log in or join. generation ties the snapshot to the counter value
    // taken at open or retry time.
    private data class ActiveSession(
        val handle: ChatRoomSessionHandle,
        val accountId: String,
        val generation: Long,
        val joined: Boolean = false,
        val viewOnly: Boolean = false,
    )

    // Last fetched user signature with its absolute expiry in epoch millis. loadSignature reuses
    // it only for the same userId and only while more than SIGNATURE_EARLY_REFRESH_MS remain.
    private data class CachedSignature(
        val userId: String,
        val userSig: String,
        val expireAtMillis: Long,
    )

    // Serialises every step that logs in, joins, quits or replaces the stored session. Helpers
    // whose names end in Locked assume the caller already holds it, and since Mutex is not
    // reentrant they must not take it again.
    private val operationMutex = Mutex()
    // Issues session ids for ChatRoomSessionHandle; it starts at 0, so the first id is 1.
    private val sessionSequence = AtomicLong(0L)
    // Global generation counter, bumped on open, retry, close and auth change. A session whose
    // generation no longer matches it is stale for isCurrent, even while it is still stored in
    // activeSession.
    private val generation = AtomicLong(0L)
    // Generation for which a UserSigExpired recovery last started. NO_GENERATION (-1) never equals
    // a real generation, because the counter's first value is 1.
    private val userSigRefreshGeneration = AtomicLong(NO_GENERATION)
    // Lets at most one account-only signature refresh run at a time.
    private val accountRefreshInProgress = AtomicBoolean(false)
    // tryEmit never suspends. With no replay and 64 extra slots, an emission that finds the buffer
    // full behind slow collectors is dropped, and the ignored return value hides this. With no
    // subscribers, events are not kept.
    private val _events = MutableSharedFlow<ChatRoomEvent>(extraBufferCapacity = 64)
    override val events: Flow<ChatRoomEvent> = _events.asSharedFlow()

    // Volatile because event handling, retrySession, loadMessageHistoryPage and isCurrent read it
    // without the mutex, while coroutines on the default dispatcher write it.
    @Volatile private var activeSession: ActiveSession? = null
    // Read and written only while operationMutex is held.
    private var cachedSignature: CachedSignature? = null
    // Current room-enter report loop. It is cancelled on close, retry and rejoin before a new loop
    // is launched, so the new loop replaces the old one.
    private var reportJob: Job? = null

    // Collects SDK events for the repository's lifetime; the collector stops only when the scope
    // is cancelled.
    init {
        scope.launch {
            imClient.events.collect(::handleSdkEvent)
        }
    }

    // Logs the IM account in without opening a room. It takes the same mutex as the session work,
    // so it cannot interleave with a join or a close. It fails with Auth when there is no current
    // user.
    override suspend fun connectAccount(): AppResult<Unit> {
        val currentUser = currentUserProvider.currentUser()
            ?: return AppResult.Failure(AppError.Auth)
        return operationMutex.withLock {
            ensureAccountLoggedInLocked(currentUser, forceSignatureRefresh = false)
        }
    }

    // Binds a push registration id through the backend only and never touches the IM client. A
    // blank id fails before any request. A non-200 response maps to its display message, or to
    // ERROR_BIND_REGISTRATION_ID when that message is blank.
    override suspend fun bindPushRegistrationId(registrationId: String): AppResult<Unit> {
        if (registrationId.isBlank()) {
            return AppResult.Failure(AppError.Biz(ERROR_INVALID_REGISTRATION_ID))
        }

        return try {
            val response = apiService.bindRegistrationId(BindImRegistrationIdReq(registrationId))
            if (response.code == SUCCESS_CODE) {
                AppResult.Success(Unit)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage.ifBlank { ERROR_BIND_REGISTRATION_ID }))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    // A realtime room needs a group id and a view-only room needs a server room id; both need a
    // match id. Example: allowRealtime=false with a blank roomId fails with ERROR_INVALID_ROOM
    // even when timGroupId is set.
    override suspend fun openSession(request: ChatRoomRequest): AppResult<ChatRoomSessionHandle> {
        val roomValid = request.matchId.isNotBlank() &&
            if (request.allowRealtime) request.timGroupId.isNotBlank() else request.roomId.isNotBlank()
        if (!roomValid) {
            return AppResult.Failure(AppError.Biz(ERROR_INVALID_ROOM))
        }
        // Room validation runs first, so an invalid room fails as Biz even when nobody is signed
        // in.
        val currentUser = currentUserProvider.currentUser()
            ?: return AppResult.Failure(AppError.Auth)
        // The generation is bumped before waiting for the lock. Any session still stored becomes
        // stale for isCurrent at once, and in-flight work for it stops at its next check.
        val newGeneration = generation.incrementAndGet()
        val sessionId = sessionSequence.incrementAndGet()
        val handle = ChatRoomSessionHandle(
            id = sessionId,
            matchId = request.matchId,
            timGroupId = request.timGroupId,
            roomId = request.roomId,
        )
        val pendingSession = ActiveSession(
            handle = handle,
            accountId = currentUser.userId,
            generation = newGeneration,
            viewOnly = !request.allowRealtime,
        )
        // Connecting is emitted before the lock is taken, so it appears even while an earlier
        // operation holds the mutex.
        emitState(handle.id, ChatConnectionState.Connecting)

        return operationMutex.withLock {
            // The previous session's group is quit but the account stays logged in, so the
            // establish below can skip login when the same user is already logged in.
            closeActiveLocked(logout = false, emitIdle = true)
            // View-only sessions never touch the IM SDK: they are Connected at once and serve only
            // server history.
            if (pendingSession.viewOnly) {
                activeSession = pendingSession
                emitState(handle.id, ChatConnectionState.Connected)
                return@withLock AppResult.Success(handle)
            }
            // Stored before establishing, because the isCurrent checks inside
            // establishSessionLocked require the stored snapshot to carry this id and generation.
            activeSession = pendingSession
            val result = establishSessionLocked(pendingSession, currentUser, forceSignatureRefresh = false)
            // Cleanup runs only if this handle is still stored. emitIdle is false so that the
            // Failed state already emitted by establishSessionLocked stays the last state for this
            // handle.
            if (result is AppResult.Failure && activeSession?.handle?.id == pendingSession.handle.id) {
                closeActiveLocked(logout = false, emitIdle = false)
            }
            result
        }
    }

    // Only the stored session can be retried. The check is repeated under the lock because a close
    // or another open may win the mutex first. View-only sessions have nothing to reconnect and
    // report Connected at once.
    override suspend fun retrySession(sessionId: Long): AppResult<Unit> {
        val currentSession = activeSession
            ?.takeIf { it.handle.id == sessionId }
            ?: return AppResult.Failure(AppError.Biz(ERROR_STALE_SESSION))
        if (currentSession.viewOnly) {
            emitState(sessionId, ChatConnectionState.Connected)
            return AppResult.Success(Unit)
        }
        val currentUser = currentUserProvider.currentUser()
            ?: return AppResult.Failure(AppError.Auth)
        // A retry never switches accounts: if the signed-in user changed since open, it fails with
        // Auth and the session is left as it is.
        if (currentUser.userId != currentSession.accountId) {
            return AppResult.Failure(AppError.Auth)
        }
        // The new generation makes the old snapshot stale, so pending report retries, recovery and
        // event handling for it stop.
        val retrySession = currentSession.copy(generation = generation.incrementAndGet(), joined = false)
        emitState(sessionId, ChatConnectionState.Connecting)
        return operationMutex.withLock {
            if (activeSession?.handle?.id != sessionId) {
                return@withLock AppResult.Failure(AppError.Biz(ERROR_STALE_SESSION))
            }
            reportJob?.cancel()
            // The group is quit only if the pre-retry snapshot was joined. Logging out makes
            // ensureAccountLoggedInLocked log in again, and forceSignatureRefresh makes it fetch a
            // new signature instead of using the cached one.
            if (currentSession.joined) imClient.quitGroup(currentSession.handle.timGroupId)
            imClient.logout()
            // Stored before establishing so that isCurrent accepts the retry snapshot; the session
            // id stays the same and only the handle is dropped from the result.
            activeSession = retrySession
            establishSessionLocked(retrySession, currentUser, forceSignatureRefresh = true).let { result ->
                when (result) {
                    is AppResult.Success -> AppResult.Success(Unit)
                    is AppResult.Failure -> AppResult.Failure(result.error)
                }
            }
        }
    }

    // Reads one page of server-side history. It is allowed for joined or view-only sessions, and
    // pageSize must be within 1..50, so pageSize 0 or 51 fails before any request is made.
    override suspend fun loadMessageHistoryPage(
        sessionId: Long,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MatchChatMessage>> {
        if (pageNum < 1 || pageSize !in 1..MAX_HISTORY_PAGE_SIZE) {
            return AppResult.Failure(AppError.Biz(ERROR_INVALID_HISTORY_LIMIT))
        }
        val currentSession = activeSession
            ?.takeIf { it.handle.id == sessionId && (it.joined || it.viewOnly) }
            ?: return AppResult.Failure(AppError.Biz(ERROR_NOT_CONNECTED))
        // A realtime session can be opened with only a group id, so a blank roomId is rejected
        // here.
        if (currentSession.handle.roomId.isBlank()) {
            return AppResult.Failure(AppError.Biz(ERROR_INVALID_HISTORY_ROOM))
        }

        return try {
            val response = apiService.fetchRoomMessages(
                RoomMessagePageReq(
                    pageSize = pageSize,
                    pageNum = pageNum,
                    orderByColumn = HISTORY_ORDER_COLUMN,
                    isAsc = HISTORY_ORDER_DIRECTION,
                    roomId = currentSession.handle.roomId,
                ),
            )
            // The session may have closed or been retried while the request ran; in that case the
            // page is discarded as stale instead of being delivered.
            if (!isCurrent(currentSession)) {
                AppResult.Failure(AppError.Biz(ERROR_STALE_SESSION))
            } else if (response.code == SUCCESS_CODE) {
                // Keeps only text messages with non-blank content. When the server id is blank, it
                // builds a fallback id from room, IM sequence, page and index, where the index
                // counts only kept items. It drops duplicates by historyIdentity, keeping the
                // first occurrence, then sorts ascending by send time and sequence, although the
                // server returns them in descending order. An unparsable time gives 0, so that
                // message sorts first.
                val messages = response.data?.list.orEmpty()
                    .asSequence()
                    .filter { it.msgType == TEXT_MESSAGE_TYPE && it.content.isNotBlank() }
                    .mapIndexed { index, item ->
                        MatchChatMessage(
                            id = item.roomMessageId.ifBlank {
                                "history_${currentSession.handle.roomId}_${item.imMsgSeq}_p${pageNum}_$index"
                            },
                            userName = item.nickname.ifBlank { item.userId },
                            content = item.content,
                            senderId = item.userId,
                            senderAvatarUrl = item.avatarUrl,
                            serverMessageId = item.roomMessageId.takeIf { it.isNotBlank() },
                            isMine = item.userId == currentSession.accountId,
                            sendStatus = MatchChatSendStatus.Sent,
                            sentAtSeconds = item.sendTime.toServerEpochSeconds(),
                            imSequence = item.imMsgSeq,
                        )
                    }
                    .distinctBy { it.historyIdentity() }
                    .sortedWith(
                        compareBy<MatchChatMessage> { it.sentAtSeconds }.thenBy { it.imSequence },
                    )
                    .toList()
                // messages is the filtered, deduplicated list, so it can hold fewer items than the
                // server returned for this page.
                val page = response.data.toPagedResult(messages, pageNum, pageSize)
                AppLogger.i(
                    TAG,
                    "Server room history ready, page=${page.pageNum}, count=${messages.size}, more=${page.hasMore}",
                )
                AppResult.Success(page)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    // Ids that are no longer stored are ignored, so closing an old handle after a newer open has
    // no effect. Bumping the generation stales background work for the closed session. The account
    // stays logged in.
    override suspend fun closeSession(sessionId: Long) {
        operationMutex.withLock {
            val currentSession = activeSession
            if (currentSession?.handle?.id == sessionId) {
                generation.incrementAndGet()
                closeActiveLocked(logout = false, emitIdle = true)
            }
        }
    }

    // The whole send runs under the mutex, so sends are serialised with each other and with open,
    // retry and recovery. Checks run in order: the session is joined and realtime, then both the
    // provider user and the IM login user match the session account, then the content is non-blank
    // and within the length limit, then the backend validates the text, and only then does the IM
    // SDK send it.
    override suspend fun sendText(
        sessionId: Long,
        localMessageId: String,
        content: String,
    ): AppResult<ChatSendReceipt> {
        return operationMutex.withLock {
            val currentSession = activeSession
                ?.takeIf { it.handle.id == sessionId && it.joined && !it.viewOnly }
                ?: return@withLock AppResult.Failure(AppError.Biz(ERROR_NOT_CONNECTED))
            val currentUser = currentUserProvider.currentUser()
                ?: return@withLock AppResult.Failure(AppError.Auth)
            if (currentUser.userId != currentSession.accountId ||
                imClient.loginUser() != currentSession.accountId
            ) {
                return@withLock AppResult.Failure(AppError.Auth)
            }
            // These checks come after the auth checks, so a signed-out caller with empty content
            // gets Auth rather than an empty-message error.
            if (localMessageId.isBlank() || content.isBlank()) {
                return@withLock AppResult.Failure(AppError.Biz(ERROR_EMPTY_MESSAGE))
            }
            // The limit is 250 in utf16Length units: exactly 250 passes and 251 fails.
            if (content.utf16Length() > 250) {
                return@withLock AppResult.Failure(AppError.Biz("biz_chat_message_too_long"))
            }

            // A backend validation failure stops the send before anything reaches the IM group.
            val validation = validateMessageInternal(currentSession.handle.roomId, content)
            if (validation is AppResult.Failure) return@withLock AppResult.Failure(validation.error)
            when (val result = imClient.sendGroupText(currentSession.handle.timGroupId, content)) {
                is TencentImResult.Success -> {
                    // At this point the text has already been sent to the group. If the session
                    // went stale meanwhile, the caller still gets a stale failure.
                    if (!isCurrent(currentSession)) {
                        AppResult.Failure(AppError.Biz(ERROR_STALE_SESSION))
                    } else {
                        AppResult.Success(ChatSendReceipt(serverMessageId = result.value))
                    }
                }
                is TencentImResult.Failure -> AppResult.Failure(result.toSendAppError())
            }
        }
    }

    // Pre-check that needs no session: a blank room or blank content fails locally before the
    // backend is called.
    override suspend fun validateMessage(roomId: String, content: String): AppResult<Unit> {
        if (roomId.isBlank()) return AppResult.Failure(AppError.Biz(ERROR_INVALID_ROOM))
        if (content.isBlank()) return AppResult.Failure(AppError.Biz(ERROR_EMPTY_MESSAGE))
        return validateMessageInternal(roomId, content)
    }

    // Shared by validateMessage and sendText. Any non-200 code becomes a Biz error carrying the
    // server's display message, and transport exceptions become Network.
    private suspend fun validateMessageInternal(roomId: String, content: String): AppResult<Unit> {
        return try {
            val response = apiService.validateMessage(MessageValidateReq(roomId, content))
            if (response.code == SUCCESS_CODE) {
                AppResult.Success(Unit)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    // The generation is bumped before the lock, so in-flight work, including an establish that
    // holds the mutex, sees its session as stale at its next check. Under the lock the room is
    // quit, the account logged out and the cached signature dropped. The closed session then gets
    // Failed(Auth) instead of Idle.
    override suspend fun clearForAuthChange() {
        generation.incrementAndGet()
        operationMutex.withLock {
            val failedSessionId = activeSession?.handle?.id
            closeActiveLocked(logout = true, emitIdle = false)
            cachedSignature = null
            failedSessionId?.let {
                emitState(it, ChatConnectionState.Failed(AppError.Auth, ChatFailureReason.Auth))
            }
        }
    }

    // Pushes nickname and avatar to the IM profile only when that same user is logged in;
    // otherwise it does nothing. Each successful ensureAccountLoggedInLocked also sets the
    // profile.
    override suspend fun updateCurrentUserProfile() {
        val currentUser = currentUserProvider.currentUser() ?: return
        if (imClient.loginStatus() == TencentImLoginStatus.LoggedIn &&
            imClient.loginUser() == currentUser.userId
        ) {
            imClient.setSelfProfile(currentUser.nickname, currentUser.avatarUrl)
        }
    }

    // The caller holds the mutex and has already stored session. Login and join are each followed
    // by re-checks of isCurrent and of the provider's user, because the generation and the current
    // user can change without the lock. Every failure path emits Failed while the handle is still
    // stored. Success marks the session joined, emits Connected and starts the room-enter report.
    private suspend fun establishSessionLocked(
        session: ActiveSession,
        currentUser: CurrentImUser,
        forceSignatureRefresh: Boolean,
    ): AppResult<ChatRoomSessionHandle> {
        if (!isCurrent(session)) return staleSessionFailure(session)
        if (currentUserProvider.currentUser()?.userId != session.accountId) {
            return staleSessionFailure(session)
        }
        when (val loginResult = ensureAccountLoggedInLocked(currentUser, forceSignatureRefresh)) {
            is AppResult.Failure -> {
                emitFailure(session, loginResult.error, ChatFailureReason.UserSig)
                return AppResult.Failure(loginResult.error)
            }
            is AppResult.Success -> Unit
        }
        if (!isCurrent(session)) return staleSessionFailure(session)
        if (currentUserProvider.currentUser()?.userId != session.accountId) {
            return staleSessionFailure(session)
        }

        when (val joinResult = imClient.joinGroup(session.handle.timGroupId)) {
            is TencentImResult.Failure -> {
                val error = joinResult.toAppError()
                emitFailure(session, error, ChatFailureReason.JoinRoom)
                return AppResult.Failure(error)
            }
            is TencentImResult.Success -> Unit
        }
        // The join finished after the session went stale, so the group is left again instead of
        // keeping a stale member in the room.
        if (!isCurrent(session)) {
            imClient.quitGroup(session.handle.timGroupId)
            return staleSessionFailure(session)
        }
        val joinedSession = session.copy(joined = true)
        activeSession = joinedSession
        emitState(session.handle.id, ChatConnectionState.Connected)
        launchRoomEnterReport(joinedSession)
        return AppResult.Success(session.handle)
    }

    // The caller holds the mutex. A different logged-in user is logged out first. Login is skipped
    // only when the same user is logged in and no refresh is forced. An expired-signature failure
    // is retried once with a fresh signature, and any other failure, or a second failure, is
    // returned. On success the profile is set even when login was skipped.
    @Suppress("ReturnCount")
    private suspend fun ensureAccountLoggedInLocked(
        currentUser: CurrentImUser,
        forceSignatureRefresh: Boolean,
    ): AppResult<Unit> {
        if (imClient.loginStatus() == TencentImLoginStatus.LoggedIn &&
            imClient.loginUser() != currentUser.userId
        ) {
            imClient.logout()
        }
        if (imClient.loginStatus() != TencentImLoginStatus.LoggedIn ||
            imClient.loginUser() != currentUser.userId ||
            forceSignatureRefresh
        ) {
            val signature = when (val result = loadSignature(currentUser.userId, forceSignatureRefresh)) {
                is AppResult.Failure -> return AppResult.Failure(result.error)
                is AppResult.Success -> result.value
            }
            when (val loginResult = imClient.login(currentUser.userId, signature.userSig)) {
                is TencentImResult.Failure -> {
                    if (loginResult.isUserSigExpired()) {
                        // Retry once with a freshly fetched signature.
                        cachedSignature = null
                        // forceRefresh bypasses the just-cleared cache, so this always performs a
                        // network fetch.
                        val refreshed = when (val result = loadSignature(currentUser.userId, true)) {
                            is AppResult.Failure -> return AppResult.Failure(result.error)
                            is AppResult.Success -> result.value
                        }
                        when (val retryResult = imClient.login(currentUser.userId, refreshed.userSig)) {
                            is TencentImResult.Failure -> return AppResult.Failure(retryResult.toAppError())
                            is TencentImResult.Success -> Unit
                        }
                    } else {
                        return AppResult.Failure(loginResult.toAppError())
                    }
                }
                is TencentImResult.Success -> Unit
            }
        }
        imClient.setSelfProfile(currentUser.nickname, currentUser.avatarUrl)
        return AppResult.Success(Unit)
    }

    // Returns the cached signature when the refresh is not forced, the user matches and expiry is
    // more than five minutes away. Example: expireAt=1_000_000 and now=700_000 gives
    // 1_000_000-300_000=700_000, which is not greater than now, so a new signature is fetched. A
    // fetched signature is cached even if the login that uses it later fails.
    private suspend fun loadSignature(
        userId: String,
        forceRefresh: Boolean,
    ): AppResult<CachedSignature> {
        val now = clockMillis()
        val cached = cachedSignature
        if (!forceRefresh &&
            cached != null &&
            cached.userId == userId &&
            cached.expireAtMillis - SIGNATURE_EARLY_REFRESH_MS > now
        ) {
            return AppResult.Success(cached)
        }

        return try {
            val response = apiService.fetchUserSig(EmptyReq())
            val dto = response.data
            // expireDate may arrive in seconds or millis, and toEpochMillis normalises it. A
            // missing expiry becomes 0, which is <= now and so fails as an invalid signature.
            val expireAt = dto?.expireDate?.toEpochMillis() ?: 0L
            if (response.code != SUCCESS_CODE || dto == null || dto.userSig.isBlank() || expireAt <= now) {
                AppResult.Failure(AppError.Biz(response.displayMessage.ifBlank { ERROR_INVALID_USER_SIG }))
            } else {
                // Cached under the userId the caller passed, since the request itself carries no
                // user.
                CachedSignature(userId, dto.userSig, expireAt).also { cachedSignature = it }.let {
                    AppResult.Success(it)
                }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    // Reports the room entry to the backend up to three times, waiting 0, 1 and 2 seconds before
    // the attempts, so they run at 0s, 1s and 3s. Before each attempt it checks that the session
    // is still current and still belongs to the signed-in user. A 200 response or a stale session
    // ends the loop. Runs outside the mutex.
    private fun launchRoomEnterReport(session: ActiveSession) {
        reportJob?.cancel()
        reportJob = scope.launch {
            for (delayMs in REPORT_RETRY_INTERVALS_MS) {
                if (delayMs > 0) delay(delayMs)
                if (!isCurrent(session)) return@launch
                if (currentUserProvider.currentUser()?.userId != session.accountId) return@launch
                // Any exception counts as a failed attempt and falls through to the next interval.
                try {
                    val response = apiService.enterRoom(
                        RoomJoinLeaveReq(
                            bizType = MATCH_BIZ_TYPE,
                            battleCanonicalId = session.handle.matchId,
                        ),
                    )
                    if (response.code == SUCCESS_CODE) return@launch
                } catch (_: Exception) {
                    // Try again after the next interval.
                }
            }
            // Logged only for a still-current session, so superseded sessions end quietly.
            if (isCurrent(session)) {
                AppLogger.w(TAG, "IM room enter report failed after retries")
            }
        }
    }

    // The caller holds the mutex. activeSession is cleared before the SDK calls, so isCurrent and
    // event handling treat the session as gone while quit and logout run. With no stored session,
    // only the optional logout happens and no state is emitted.
    private suspend fun closeActiveLocked(logout: Boolean, emitIdle: Boolean) {
        val session = activeSession
        if (session == null) {
            if (logout) imClient.logout()
            return
        }
        reportJob?.cancel()
        reportJob = null
        activeSession = null

        if (session.joined) imClient.quitGroup(session.handle.timGroupId)
        if (logout) imClient.logout()
        if (emitIdle) emitState(session.handle.id, ChatConnectionState.Idle)
    }

    // Runs on the event collector outside the mutex. It reads a volatile snapshot and hands
    // anything that needs the lock to a launched coroutine. A UserSigExpired with no session
    // triggers an account-only refresh. Otherwise, events with a blank account id, or for
    // view-only, stale or other-account sessions, are dropped.
    internal fun handleSdkEvent(event: TencentImEvent) {
        val session = activeSession
        if (event is TencentImEvent.UserSigExpired && session == null) {
            refreshAccountSignature(event.accountId)
            return
        }
        if (session == null ||
            session.viewOnly ||
            event.accountId.isBlank() ||
            event.accountId != session.accountId ||
            !isCurrent(session)
        ) {
            return
        }
        when (event) {
            is TencentImEvent.Connecting -> if (session.joined) {
                emitState(session.handle.id, ChatConnectionState.Reconnecting)
            }
            is TencentImEvent.Connected -> if (session.joined) {
                emitState(session.handle.id, ChatConnectionState.Connected)
            }
            is TencentImEvent.ConnectionFailed -> emitFailure(
                session,
                AppError.Network,
                ChatFailureReason.Network,
            )
            is TencentImEvent.KickedOffline -> {
                // Marked not joined at once, outside the lock, so sendText and history refuse this
                // session immediately, and a later close does not quit its group.
                activeSession = session.copy(joined = false)
                emitFailure(session, AppError.Auth, ChatFailureReason.KickedOffline)
                // Applied again under the lock, so a join or recovery of the same generation that
                // was running meanwhile cannot leave the session marked as joined.
                scope.launch {
                    operationMutex.withLock {
                        // Touches only a session with the same handle and generation that is
                        // joined again; otherwise nothing changes and nothing is emitted.
                        val current = activeSession?.takeIf {
                            it.handle.id == session.handle.id &&
                                it.generation == session.generation &&
                                it.joined
                        } ?: return@withLock
                        activeSession = current.copy(joined = false)
                        emitFailure(current, AppError.Auth, ChatFailureReason.KickedOffline)
                    }
                }
            }
            is TencentImEvent.UserSigExpired -> refreshExpiredSignature(session)
            is TencentImEvent.GroupTextMessage -> receiveMessage(session, event)
        }
    }

    // Logs the account in again with a fresh signature while no session exists, but only if the
    // provider's current user is that account. The compare-and-set drops further expiry events
    // while a refresh is in flight, and finally clears the flag even on failure or cancellation.
    // The login result is not reported.
    private fun refreshAccountSignature(accountId: String) {
        if (accountId.isBlank() || !accountRefreshInProgress.compareAndSet(false, true)) return
        scope.launch {
            try {
                operationMutex.withLock {
                    val currentUser = currentUserProvider.currentUser()
                        ?.takeIf { it.userId == accountId }
                        ?: return@withLock
                    cachedSignature = null
                    ensureAccountLoggedInLocked(currentUser, forceSignatureRefresh = true)
                }
            } finally {
                accountRefreshInProgress.set(false)
            }
        }
    }

    // getAndSet records this generation. If it was already recorded, an earlier recovery for the
    // same generation did not stop the expiry, so a UserSig failure is reported instead of another
    // attempt. Example: generation 3 expires, recovers, then expires again, and the second event
    // fails. A retry moves to generation 4 and allows one new attempt.
    private fun refreshExpiredSignature(session: ActiveSession) {
        val loopDetected = userSigRefreshGeneration.getAndSet(session.generation) == session.generation
        if (loopDetected) {
            emitFailure(session, AppError.Auth, ChatFailureReason.UserSig)
            return
        }
        scope.launch {
            // Reconnecting is emitted before waiting for the mutex. If the session is stale once
            // the lock is held, nothing further is emitted.
            emitState(session.handle.id, ChatConnectionState.Reconnecting)
            operationMutex.withLock {
                if (!isCurrent(session)) return@withLock
                // Not joined while recovering, so sends and history are refused until the rejoin
                // succeeds; after any failure below it stays not joined.
                activeSession = session.copy(joined = false)
                cachedSignature = null
                val currentUser = currentUserProvider.currentUser()
                if (currentUser == null || currentUser.userId != session.accountId) {
                    emitFailure(session, AppError.Auth, ChatFailureReason.Auth)
                    return@withLock
                }
                val signature = when (val result = loadSignature(currentUser.userId, true)) {
                    is AppResult.Failure -> {
                        emitFailure(session, result.error, ChatFailureReason.UserSig)
                        return@withLock
                    }
                    is AppResult.Success -> result.value
                }
                // Logs in directly, with no expired-signature retry and no profile update.
                when (val loginResult = imClient.login(currentUser.userId, signature.userSig)) {
                    is TencentImResult.Failure -> {
                        emitFailure(session, loginResult.toAppError(), ChatFailureReason.UserSig)
                        return@withLock
                    }
                    is TencentImResult.Success -> Unit
                }
                when (val joinResult = imClient.joinGroup(session.handle.timGroupId)) {
                    is TencentImResult.Failure -> emitFailure(
                        session,
                        joinResult.toAppError(),
                        ChatFailureReason.JoinRoom,
                    )
                    is TencentImResult.Success -> {
                        // If the session went stale during the join, it stays not joined and
                        // nothing is emitted.
                        if (!isCurrent(session)) return@withLock
                        val recovered = session.copy(joined = true)
                        activeSession = recovered
                        emitState(session.handle.id, ChatConnectionState.Connected)
                        launchRoomEnterReport(recovered)
                    }
                }
            }
        }
    }

    // Drops messages for other groups and for stale sessions. The IM message id serves as both the
    // local and the server id. Messages that arrive while the session is not joined, such as
    // during recovery, are discarded.
    private fun receiveMessage(
        session: ActiveSession,
        event: TencentImEvent.GroupTextMessage,
    ) {
        if (event.groupId != session.handle.timGroupId || !isCurrent(session)) return
        val message = MatchChatMessage(
            id = event.messageId,
            userName = event.senderName.ifBlank { event.senderId },
            content = event.content,
            senderId = event.senderId,
            senderAvatarUrl = event.senderAvatarUrl,
            serverMessageId = event.messageId,
            isMine = event.senderId == session.accountId,
            sendStatus = MatchChatSendStatus.Sent,
            sentAtSeconds = event.timestampSeconds,
            imSequence = event.imSequence,
        )
        if (session.joined) {
            _events.tryEmit(ChatRoomEvent.MessageReceived(session.handle.id, message))
        }
    }

    // Checks only the handle id, not the generation, so a stale snapshot of the stored handle
    // still reports, while closed handles never receive a late Failed.
    private fun emitFailure(
        session: ActiveSession,
        error: AppError,
        reason: ChatFailureReason,
    ) {
        if (activeSession?.handle?.id == session.handle.id) {
            emitState(session.handle.id, ChatConnectionState.Failed(error, reason))
        }
    }

    // Non-suspending, so plain callbacks such as handleSdkEvent can call it.
    private fun emitState(sessionId: Long, state: ChatConnectionState) {
        _events.tryEmit(ChatRoomEvent.StateChanged(sessionId, state))
    }

    // Emits Failed with reason Unknown when the handle is still stored, for example after
    // clearForAuthChange bumped the generation but has not yet closed the session.
    private fun staleSessionFailure(session: ActiveSession): AppResult.Failure {
        val error = AppError.Biz(ERROR_STALE_SESSION)
        emitFailure(session, error, ChatFailureReason.Unknown)
        return AppResult.Failure(error)
    }

    // All three must match: stored id, stored generation and the global counter. Example: a
    // session opened at generation 5 turns stale as soon as closeSession bumps the counter to 6,
    // even before activeSession is cleared.
    private fun isCurrent(session: ActiveSession): Boolean {
        val current = activeSession ?: return false
        return current.handle.id == session.handle.id &&
            current.generation == session.generation &&
            generation.get() == session.generation
    }

    // Both expired-signature codes map to Auth; any other code becomes Biz with the key
    // im_sdk_<code>.
    private fun TencentImResult.Failure.toAppError(): AppError {
        return when (code) {
            USER_SIG_EXPIRED_CODE,
            SERVER_USER_SIG_EXPIRED_CODE,
            -> AppError.Auth
            else -> AppError.Biz("im_sdk_$code")
        }
    }

    // The muted code always gives the key im_sdk_<code>. Other failures prefer the SDK description
    // and fall back to that key when it is null or blank.
    private fun TencentImResult.Failure.toSendAppError(): AppError {
        if (code == TENCENT_IM_MUTED_CODE) return AppError.Biz("im_sdk_$code")
        return AppError.Biz(description?.ifBlank { null } ?: "im_sdk_$code")
    }

    private fun TencentImResult.Failure.isUserSigExpired(): Boolean {
        return code == USER_SIG_EXPIRED_CODE || code == SERVER_USER_SIG_EXPIRED_CODE
    }

    // Values from 1 up to but not including EPOCH_MILLIS_THRESHOLD are taken as seconds and
    // scaled; larger values are already millis. Example: 1_000_000 becomes 1_000_000_000, while 0
    // and negative values pass through unchanged.
    private fun Long.toEpochMillis(): Long {
        return if (this in 1 until EPOCH_MILLIS_THRESHOLD) {
            this * MILLIS_PER_SECOND
        } else {
            this
        }
    }

    // Parses yyyy-MM-dd HH:mm:ss text as Asia/Shanghai local time and returns epoch seconds; null
    // or unparsable text gives 0. synchronized is needed because SimpleDateFormat is not
    // thread-safe and this formatter is shared.
    private fun String?.toServerEpochSeconds(): Long {
        val value = this ?: return 0L
        return try {
            synchronized(SERVER_DATE_TIME_FORMATTER) {
                SERVER_DATE_TIME_FORMATTER.parse(value)
            }?.time?.div(MILLIS_PER_SECOND) ?: 0L
        } catch (_: Exception) {
            0L
        }
    }

    // Key used to drop duplicate history entries: IM sequence when known, otherwise the message id.
    private fun MatchChatMessage.historyIdentity(): String {
        // A sequence of 0 or less counts as unknown, so those entries fall back to the server id,
        // then to the local id.
        if (imSequence > 0L) return "seq:$imSequence"
        return "id:${serverMessageId ?: id}"
    }

    private companion object {
        const val TAG: String = "ChatRoomRepository"
        const val USER_SIG_EXPIRED_CODE: Int = 6206
        const val SERVER_USER_SIG_EXPIRED_CODE: Int = 70001
        const val TENCENT_IM_MUTED_CODE: Int = 10017
        /**
         * A cached signature is fetched again once fewer than 300_000 ms remain before its expiry.
         */
        const val SIGNATURE_EARLY_REFRESH_MS: Long = 5 * 60 * 1000L
        const val SUCCESS_CODE: Int = 200
        const val ERROR_INVALID_ROOM: String = "biz_im_invalid_room"
        const val ERROR_INVALID_USER_SIG: String = "biz_im_invalid_user_sig"
        const val ERROR_NOT_CONNECTED: String = "biz_im_not_connected"
        const val ERROR_STALE_SESSION: String = "biz_im_stale_session"
        const val ERROR_EMPTY_MESSAGE: String = "biz_im_empty_message"
        const val ERROR_BIND_REGISTRATION_ID: String = "biz_im_bind_registration_id_failed"
        const val ERROR_INVALID_REGISTRATION_ID: String = "biz_im_invalid_registration_id"
        const val ERROR_INVALID_HISTORY_LIMIT: String = "biz_im_invalid_history_limit"
        const val ERROR_INVALID_HISTORY_ROOM: String = "biz_im_invalid_history_room"
        const val MAX_HISTORY_PAGE_SIZE: Int = 50
        const val HISTORY_ORDER_COLUMN: String = "imMsgSeq"
        const val HISTORY_ORDER_DIRECTION: String = "desc"
        const val TEXT_MESSAGE_TYPE: Int = 1
        const val MILLIS_PER_SECOND: Long = 1_000L
        const val NO_GENERATION: Long = -1L
        const val EPOCH_MILLIS_THRESHOLD: Long = 100_000_000_000L
        const val MATCH_BIZ_TYPE: Int = 1
        /**
         * Delay before each of the three room-enter report attempts.
         */
        val REPORT_RETRY_INTERVALS_MS = longArrayOf(0L, 1_000L, 2_000L)
        val SERVER_DATE_TIME_FORMATTER: SimpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.US,
        ).apply {
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            isLenient = false
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }
    }
}
