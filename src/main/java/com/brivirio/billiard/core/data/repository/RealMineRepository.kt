/*
 * Backs the profile area with locally stored preferences and a few network calls, and mostly keeps
 * notification settings in step between device storage and the server. A push-settings change is
 * written at once as a pending payload plus individual keys and published through a state flow. A
 * debounced coroutine then sends it as a difference from the last committed server values,
 * retrying with growing delays on failure. Settings are tied to an owner id, so a different
 * signed-in user wipes them. Font size, the hide-score switch, cache size and cleanup, and logout
 * are simpler storage or file operations, and calls without a matching service use the fallback
 * repository or stay local.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.domain.model.AppFontSize
import com.brivirio.billiard.core.network.api.AuthApiService
import com.brivirio.billiard.core.network.api.NotificationApiService
import com.brivirio.billiard.core.network.api.PlayerApiService
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.NotificationSettingDto
import com.brivirio.billiard.core.network.dto.PlayerFollowListReq
import com.brivirio.billiard.core.network.dto.UpdateNotificationSettingReq
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 我的模块真实 Repository。
 */
class RealMineRepository(
    private val storage: StorageService,
    private val playerApiService: PlayerApiService? = null,
    private val authApiService: AuthApiService? = null,
    private val notificationApiService: NotificationApiService? = null,
    private val cacheDirectories: List<File> = emptyList(),
    private val fallback: MineRepository = FakeMineRepository(),
    private val pushSyncScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val pushSyncDebounceMillis: Long = DEFAULT_PUSH_SYNC_DEBOUNCE_MILLIS,
    private val pushSyncRetryBaseMillis: Long = DEFAULT_PUSH_SYNC_RETRY_BASE_MILLIS,
    private val cacheIoDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : MineRepository {
    /**
     * Fields up to the job references are initialised in order before the init block runs, so
     * everything init and its helpers touch must stay declared above it; a field moved below would
     * still be unset there.
     */
    private val _fontSize = MutableStateFlow(loadFontSizeInternal())
    /**
     * Holds the settings the user wants, which may be ahead of the server.
     */
    private val _pushSettings = MutableStateFlow(loadPushSettingsInternal())
    private val pushSyncMutex = Mutex()
    /**
     * Last values known to be on the server; outgoing requests are built as the difference from
     * it. With no stored committed payload it starts from the same values as the desired settings.
     */
    private var committedPushSettings = loadCommittedPushSettingsInternal()
    /**
     * Counts local changes; each edit or reset adds one, and sync states carry it so an observer
     * can tell which edit a Synced or Failed state refers to. Starting at 1 when a payload is
     * already pending keeps that leftover edit apart from revision 0, which
     * clearPersistedPushSettings restores.
     */
    private var pushSyncRevision: Long = if (hasPendingPushSettings()) 1L else 0L
    private val _pushSettingsSyncState = MutableStateFlow(
        PushSettingsSyncState(
            phase = if (hasPendingPushSettings()) {
                PushSettingsSyncPhase.Pending
            } else {
                PushSettingsSyncPhase.Synced
            },
            revision = pushSyncRevision,
        ),
    )
    /**
     * The debounced job still waiting; replacing it cancels the earlier wait, so only the last of
     * several quick edits triggers a request.
     */
    private var scheduledPushSyncJob: Job? = null
    /**
     * The job currently running a sync, kept so reset and clear can cancel an in-flight request.
     */
    private var activePushSyncJob: Job? = null
    /**
     * Consecutive failed syncs; it sets the exponent of the retry delay and returns to 0 after a
     * success or a new edit.
     */
    private var pushSyncRetryAttempt = 0

    /**
     * Reconciles stored settings on start. If they belong to another owner they are wiped and
     * restamped with the current one. If nobody is signed in, a leftover pending change cannot be
     * sent, so it is accepted as the synced local state. Otherwise a leftover pending change is
     * scheduled after the usual debounce.
     */
    init {
        if (!isPushSettingsOwnerCurrent()) {
            clearPersistedPushSettings(removeOwner = false)
            storage.putString(KEY_PUSH_SETTINGS_OWNER, currentPushSettingsOwner())
        } else if (!isAuthenticated() && hasPendingPushSettings()) {
            persistSyncedPushSettings(_pushSettings.value)
        } else if (hasPendingPushSettings()) {
            schedulePushSettingsSync(pushSyncDebounceMillis)
        }
    }

    private fun loadFontSizeInternal(): AppFontSize {
        // MEDIUM's ordinal is the default when nothing was saved.
        val ordinal = storage.getInt(KEY_FONT_SIZE, AppFontSize.MEDIUM.ordinal)
        return AppFontSize.fromOrdinal(ordinal)
    }

    private fun loadPushSettingsInternal(): PushSettings {
        // A valid pending payload wins over the individual keys, because it is the newest edit not
        // yet confirmed by the server.
        val desired = parsePushSettingsPayload(storage.getString(KEY_PUSH_PENDING_PAYLOAD, ""))
        if (desired != null) return desired
        // Without a pending payload the individual keys are read, each switch defaulting to on;
        // inAppPushEnabled always comes from its own key, since no payload holds it.
        return PushSettings(
            appPushEnabled = storage.getBoolean(KEY_PUSH_APP, true),
            bookingEnabled = storage.getBoolean(KEY_PUSH_BOOKING, true),
            replyEnabled = storage.getBoolean(KEY_PUSH_REPLY, true),
            nightModeEnabled = storage.getBoolean(KEY_PUSH_NIGHT, true),
            doNotDisturbTime = storage.getString(KEY_PUSH_TIME, DEFAULT_DND_TIME),
            soundEnabled = storage.getBoolean(KEY_PUSH_SOUND, true),
            inAppPushEnabled = loadInAppPushEnabled(),
        )
    }

    /**
     * Mine entries and the about page come straight from the fallback repository.
     */
    override suspend fun loadMineEntries(): AppResult<List<MineEntry>> {
        return fallback.loadMineEntries()
    }

    override suspend fun loadAboutUs(): AppResult<AboutUsInfo?> {
        return fallback.loadAboutUs()
    }

    override fun isAuthenticated(): Boolean {
        // Signed in only when the stored identity type equals 1 and the token is not blank; any
        // other type counts as signed out, even with a token.
        val identityType = storage.getInt("key_auth_identity_type", 0)
        val token = storage.getString("key_user_token", "")
        return identityType == 1 && token.isNotBlank()
    }

    override fun getCachedUserProfile(): UserProfile? {
        // Returns null for guests and when both id and nickname are blank; mobile and avatar may
        // still be empty.
        if (!isAuthenticated()) return null
        val userId = storage.getString("key_user_id", "")
        val nickname = storage.getString("key_user_nickname", "")
        if (userId.isBlank() && nickname.isBlank()) return null
        return UserProfile(
            userId = userId,
            nickname = nickname,
            mobile = storage.getString("key_user_mobile", ""),
            avatarUrl = storage.getString("key_user_avatar_url", ""),
        )
    }

    override suspend fun loadFollowedPlayersPage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<FollowedPlayer>> {
        // Without a player service the page comes from the fallback repository.
        val service = playerApiService ?: return fallback.loadFollowedPlayersPage(pageNum, pageSize)
        return try {
            // Page number and size below 1 are raised to 1, so pageNum 0 asks for page 1.
            val page = pageNum.coerceAtLeast(1)
            val size = pageSize.coerceAtLeast(1)
            val response = service.fetchFollowList(
                PlayerFollowListReq(
                    pageNum = page,
                    pageSize = size,
                ),
            )
            // Only code 200 counts as success; any other code becomes a business error with the
            // server's message, or "Unknown Error" when that is blank.
            if (response.code == SUCCESS_CODE) {
                val pageData = response.data
                // A missing page or list gives an empty item list rather than a failure.
                val items = pageData?.list.orEmpty().map { dto ->
                    FollowedPlayer(
                        dto.followId,
                        dto.playerCanonicalId,
                        dto.playerName,
                        dto.avatarUrl,
                        dto.enName,
                        dto.nationality,
                        dto.flagUrl,
                        dto.followTime,
                        dto.nationality,
                        0f,
                    )
                }
                AppResult.Success(pageData.toPagedResult(items, page, size))
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage.ifBlank { UNKNOWN_ERROR }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override var fontSize: AppFontSize
        get() = _fontSize.value
        set(value) {
            // Storage is written before the flow is updated, so the saved value is already in
            // place when collectors see the change.
            storage.putInt(KEY_FONT_SIZE, value.ordinal)
            _fontSize.value = value
        }

    override val fontSizeFlow: Flow<AppFontSize>
        get() = _fontSize.asStateFlow()

    /**
     * Defaults to hiding scores when nothing is stored.
     */
    private val _hideEndedMatchScore = MutableStateFlow(storage.getBoolean(KEY_HIDE_ENDED_MATCH_SCORE, true))
    /**
     * Match ids whose score the user chose to see; held only in memory, so each new repository
     * starts with none.
     */
    private val _revealedEndedMatchScoreIds = MutableStateFlow<Set<String>>(emptySet())

    /** Stored like the font size; changing it forgets the scores revealed one by one. */
    override var isHideEndedMatchScoreEnabled: Boolean
        get() = _hideEndedMatchScore.value
        set(value) {
            storage.putBoolean(KEY_HIDE_ENDED_MATCH_SCORE, value)
            _hideEndedMatchScore.value = value
            clearRevealedEndedMatchScoreIds()
        }

    override val hideEndedMatchScoreFlow: Flow<Boolean>
        get() = _hideEndedMatchScore.asStateFlow()

    override val revealedEndedMatchScoreIdsFlow: Flow<Set<String>>
        get() = _revealedEndedMatchScoreIds.asStateFlow()

    override fun markEndedMatchScoreRevealed(matchId: String) {
        // Surrounding whitespace is trimmed and a blank id is ignored; adding an id twice leaves
        // the set unchanged.
        val id = matchId.trim().ifEmpty { return }
        _revealedEndedMatchScoreIds.value = _revealedEndedMatchScoreIds.value + id
    }

    override fun clearRevealedEndedMatchScoreIds() {
        _revealedEndedMatchScoreIds.value = emptySet()
    }

    override val pushSettings: Flow<PushSettings>
        get() = _pushSettings.asStateFlow()

    override val pushSettingsSyncState: Flow<PushSettingsSyncState>
        get() = _pushSettingsSyncState.asStateFlow()

    /**
     * Fetches the server's settings and makes them the committed baseline. A local edit still
     * waiting to be sent takes precedence: it stays the shown value and its sync is rescheduled.
     * Without one, the server values replace the local ones and the state becomes Synced.
     */
    override suspend fun refreshPushSettings(): AppResult<PushSettings> {
        // Runs first so settings left by another user are wiped before anything is read.
        preparePushSettingsOwner()
        // Guests and builds without a notification service get the local settings back unchanged.
        if (!isAuthenticated()) return AppResult.Success(_pushSettings.value)

        val service = notificationApiService ?: return AppResult.Success(_pushSettings.value)
        return try {
            val response = service.fetchSettings(EmptyReq())
            if (response.code == SUCCESS_CODE) {
                // A 200 response without data is an unknown failure.
                val data = response.data
                    ?: return AppResult.Failure(AppError.Unknown)
                // The server carries no in-app flag, so the locally stored one is kept.
                val settings = data.toDomain()
                    .copy(inAppPushEnabled = loadInAppPushEnabled())
                // Stamps the owner again because the fetched values now belong to the current
                // user.
                storage.putString(KEY_PUSH_SETTINGS_OWNER, currentPushSettingsOwner())
                committedPushSettings = settings
                persistCommittedPushSettings(settings)
                if (hasPendingPushSettings()) {
                    schedulePushSettingsSync(pushSyncDebounceMillis)
                    AppResult.Success(_pushSettings.value)
                } else {
                    persistDesiredPushSettings(settings)
                    _pushSettingsSyncState.value = PushSettingsSyncState(
                        phase = PushSettingsSyncPhase.Synced,
                        revision = pushSyncRevision,
                    )
                    AppResult.Success(settings)
                }
            } else {
                // On failure a pending edit still counts as success with the local value and its
                // sync is retried; only without one does the error reach the caller.
                pendingSettingsOrFailure(
                    AppError.Biz(response.displayMessage.ifBlank { UNKNOWN_ERROR }),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            pendingSettingsOrFailure(AppError.Network)
        }
    }

    /**
     * Records a user edit and returns at once; the server is updated later by the scheduled sync.
     * Equal settings are a no-op, and guests keep the change locally as already synced. A change
     * to the in-app flag alone is stored and published but starts no sync, since that flag never
     * goes to the server.
     */
    override fun enqueuePushSettingsUpdate(settings: PushSettings): AppResult<Unit> {
        return try {
            preparePushSettingsOwner()
            val current = _pushSettings.value
            if (settings == current) return AppResult.Success(Unit)
            if (!isAuthenticated()) {
                pushSyncRevision += 1L
                persistSyncedPushSettings(settings)
                return AppResult.Success(Unit)
            }
            if (settings.hasSameServerValues(current)) {
                persistInAppPushEnabled(settings.inAppPushEnabled)
                _pushSettings.value = settings
                return AppResult.Success(Unit)
            }

            // Saves the values shown before this edit as the baseline when none was stored, so the
            // later request can be built as a difference from them.
            if (storage.getString(KEY_PUSH_COMMITTED_PAYLOAD, "").isBlank()) {
                persistCommittedPushSettings(current)
            }
            // The pending payload is written before the individual keys and the flow, so once this
            // line has run a restart still finds the edit pending.
            storage.putString(KEY_PUSH_PENDING_PAYLOAD, settings.toPushSettingsPayload())
            persistDesiredPushSettings(settings)
            // A new edit gets a new revision and a fresh retry sequence; if revision 3 becomes 4,
            // any state reporting 3 is now stale.
            pushSyncRevision += 1L
            pushSyncRetryAttempt = 0
            _pushSettingsSyncState.value = PushSettingsSyncState(
                phase = PushSettingsSyncPhase.Pending,
                revision = pushSyncRevision,
            )
            schedulePushSettingsSync(pushSyncDebounceMillis)
            AppResult.Success(Unit)
        } catch (_: Exception) {
            AppResult.Failure(AppError.Unknown)
        }
    }

    /**
     * Manual retry: resets the back-off and syncs without delay, but only when signed in and a
     * pending payload exists.
     */
    override fun retryPendingPushSettingsSync() {
        if (!isAuthenticated() || !hasPendingPushSettings()) return
        pushSyncRetryAttempt = 0
        _pushSettingsSyncState.value = PushSettingsSyncState(
            phase = PushSettingsSyncPhase.Pending,
            revision = pushSyncRevision,
        )
        schedulePushSettingsSync(0L)
    }

    /**
     * Does nothing for guests. The lock makes cancelling and replacing scheduledPushSyncJob one
     * step, so two callers cannot both leave a waiting job behind.
     */
    private fun schedulePushSettingsSync(delayMillis: Long) {
        if (!isAuthenticated()) return

        synchronized(this) {
            scheduledPushSyncJob?.cancel()
            scheduledPushSyncJob = pushSyncScope.launch {
                delay(delayMillis)
                synchronized(this@RealMineRepository) {
                    // After the wait the job drops its own reference, but only if a newer call has
                    // not already replaced it.
                    if (scheduledPushSyncJob === coroutineContext[Job]) scheduledPushSyncJob = null
                }
                // From here the job is reachable as activePushSyncJob until the sync returns or
                // throws.
                activePushSyncJob = coroutineContext[Job]
                try {
                    syncPendingPushSettings()
                } finally {
                    activePushSyncJob = null
                }
            }
        }
    }

    /**
     * Sends the pending edit, one sync at a time under the mutex. A change of owner wipes
     * everything and stops; a guest stops with nothing changed. Without a pending payload there is
     * nothing to send, so the state just becomes Synced. The revision is captured before the
     * request so completion can tell whether the user edited again meanwhile.
     */
    private suspend fun syncPendingPushSettings() {
        pushSyncMutex.withLock {
            if (!isPushSettingsOwnerCurrent()) {
                clearPersistedPushSettings(removeOwner = false)
                return
            }
            if (!isAuthenticated()) return
            val desired = parsePushSettingsPayload(storage.getString(KEY_PUSH_PENDING_PAYLOAD, ""))
                ?: run {
                    _pushSettingsSyncState.value = PushSettingsSyncState(
                        phase = PushSettingsSyncPhase.Synced,
                        revision = pushSyncRevision,
                    )
                    return
                }
            val syncedRevision = pushSyncRevision

            _pushSettingsSyncState.value = PushSettingsSyncState(
                phase = PushSettingsSyncPhase.Syncing,
                revision = syncedRevision,
            )
            // The request carries only the fields that differ from committedPushSettings.
            when (val result = updatePushSettingsOnServer(desired, committedPushSettings)) {
                is AppResult.Success -> completePushSettingsSync(desired, syncedRevision)
                is AppResult.Failure -> failPushSettingsSync(result.error)
            }
        }
    }

    /**
     * Reports success without a request when no server field differs, when nobody is signed in, or
     * when there is no notification service; completion then still records the target as
     * committed.
     */
    private suspend fun updatePushSettingsOnServer(
        target: PushSettings,
        committed: PushSettings,
    ): AppResult<Unit> {
        if (target.hasSameServerValues(committed)) return AppResult.Success(Unit)
        if (!isAuthenticated()) return AppResult.Success(Unit)
        val service = notificationApiService ?: return AppResult.Success(Unit)

        return try {
            val response = service.updateSettings(
                target.toUpdateRequest(committed),
            )
            if (response.code == SUCCESS_CODE) {
                AppResult.Success(Unit)
            } else {
                AppResult.Failure(
                    AppError.Biz(response.displayMessage.ifBlank { UNKNOWN_ERROR }),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Makes the sent settings the baseline, then re-reads the pending payload. If it still matches
     * what was sent it is cleared and the state is Synced at the captured revision. If the user
     * changed it meanwhile, the state returns to Pending at the current revision and another
     * debounced sync sends the remaining difference.
     */
    private fun completePushSettingsSync(
        syncedSettings: PushSettings,
        syncedRevision: Long,
    ) {
        committedPushSettings = syncedSettings
        persistCommittedPushSettings(syncedSettings)
        pushSyncRetryAttempt = 0

        val desired = parsePushSettingsPayload(storage.getString(KEY_PUSH_PENDING_PAYLOAD, ""))
        if (desired != null && desired.hasSameServerValues(syncedSettings)) {
            storage.putString(KEY_PUSH_PENDING_PAYLOAD, "")
            _pushSettingsSyncState.value = PushSettingsSyncState(
                phase = PushSettingsSyncPhase.Synced,
                revision = syncedRevision,
            )
        } else if (desired != null) {
            _pushSettingsSyncState.value = PushSettingsSyncState(
                phase = PushSettingsSyncPhase.Pending,
                revision = pushSyncRevision,
            )
            schedulePushSettingsSync(pushSyncDebounceMillis)
        }
    }

    private fun failPushSettingsSync(error: AppError) {
        markPushSettingsSyncFailure(error, retryPending = true)
    }

    private fun markPushSettingsSyncFailure(error: AppError, retryPending: Boolean) {
        // Reports the current revision, which can be newer than the one whose request failed.
        _pushSettingsSyncState.value = PushSettingsSyncState(
            phase = PushSettingsSyncPhase.Failed,
            revision = pushSyncRevision,
            error = error,
        )
        if (retryPending) {
            // Back-off doubles per failure from the base and is capped: with the defaults attempts
            // 0 to 3 wait 2000, 4000, 8000 and 16000 ms, attempt 4 gives 32000, cut to 30000, and
            // the shift stops growing after 4, so every later retry waits 30000 ms.
            val delay = (
                pushSyncRetryBaseMillis *
                    (1L shl pushSyncRetryAttempt.coerceAtMost(4))
                )
                .coerceAtMost(MAX_PUSH_SYNC_RETRY_MILLIS)
            pushSyncRetryAttempt++
            schedulePushSettingsSync(delay)
        }
    }

    /**
     * Restores default settings and asks the server to reset too. Waiting and running syncs are
     * cancelled first so an older edit cannot land after the reset. Guests and builds without a
     * service get the defaults, aligned with the system notification switch, as the synced local
     * state.
     */
    override suspend fun resetPushSettings(
        systemNotificationsEnabled: Boolean,
    ): AppResult<PushSettings> {
        scheduledPushSyncJob?.cancel()
        scheduledPushSyncJob = null
        activePushSyncJob?.cancel()
        activePushSyncJob = null
        preparePushSettingsOwner()
        val resetSettings = PushSettings()
            .alignWithSystemNotifications(systemNotificationsEnabled)
        if (!isAuthenticated()) {
            pushSyncRevision += 1L
            persistSyncedPushSettings(resetSettings)
            return AppResult.Success(resetSettings)
        }

        // Like an edit, the reset is first recorded as pending, so a failure or restart leaves it
        // to be retried.
        if (storage.getString(KEY_PUSH_COMMITTED_PAYLOAD, "").isBlank()) {
            persistCommittedPushSettings(_pushSettings.value)
        }
        storage.putString(KEY_PUSH_PENDING_PAYLOAD, resetSettings.toPushSettingsPayload())
        persistDesiredPushSettings(resetSettings)
        pushSyncRevision += 1L
        pushSyncRetryAttempt = 0
        // Syncing rather than Pending because the request is made right here, not by the scheduled
        // job.
        _pushSettingsSyncState.value = PushSettingsSyncState(
            phase = PushSettingsSyncPhase.Syncing,
            revision = pushSyncRevision,
        )

        val service = notificationApiService
        if (service == null) {
            persistSyncedPushSettings(resetSettings)
            return AppResult.Success(resetSettings)
        }

        return try {
            val response = service.resetSettings(EmptyReq())
            if (response.code == SUCCESS_CODE) {
                // A 200 without data is treated like a failure and scheduled for retry.
                val data = response.data ?: run {
                    markPushSettingsSyncFailure(AppError.Unknown, retryPending = true)
                    return AppResult.Failure(AppError.Unknown)
                }
                // The server's reset values become the baseline, with the in-app flag switched on.
                val serverSettings = data.toDomain()
                    .copy(inAppPushEnabled = true)
                val alignedSettings = serverSettings
                    .alignWithSystemNotifications(systemNotificationsEnabled)
                committedPushSettings = serverSettings
                persistCommittedPushSettings(serverSettings)
                // When aligning with the system switch changes no server field, the reset is
                // complete. Otherwise the aligned values become a new pending edit, sent at once
                // with no debounce.
                if (alignedSettings.hasSameServerValues(serverSettings)) {
                    persistSyncedPushSettings(alignedSettings)
                } else {
                    storage.putString(KEY_PUSH_PENDING_PAYLOAD, alignedSettings.toPushSettingsPayload())
                    persistDesiredPushSettings(alignedSettings)
                    _pushSettingsSyncState.value = PushSettingsSyncState(
                        phase = PushSettingsSyncPhase.Pending,
                        revision = pushSyncRevision,
                    )
                    schedulePushSettingsSync(0L)
                }
                AppResult.Success(alignedSettings)
            } else {
                val error = AppError.Biz(response.displayMessage.ifBlank { UNKNOWN_ERROR })
                // A failed reset keeps its pending payload, so the retry runs through the normal
                // sync and sends the reset values as a difference from the old baseline.
                markPushSettingsSyncFailure(error, retryPending = true)
                AppResult.Failure(error)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            markPushSettingsSyncFailure(AppError.Network, retryPending = true)
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Writes the six server fields to their individual keys plus the in-app flag, then publishes.
     * These keys are what construction reads when no pending payload exists; neither payload is
     * touched here.
     */
    private fun persistDesiredPushSettings(settings: PushSettings) {
        storage.putBoolean(KEY_PUSH_APP, settings.appPushEnabled)
        storage.putBoolean(KEY_PUSH_BOOKING, settings.bookingEnabled)
        storage.putBoolean(KEY_PUSH_REPLY, settings.replyEnabled)
        storage.putBoolean(KEY_PUSH_NIGHT, settings.nightModeEnabled)
        storage.putString(KEY_PUSH_TIME, settings.doNotDisturbTime)
        storage.putBoolean(KEY_PUSH_SOUND, settings.soundEnabled)
        persistInAppPushEnabled(settings.inAppPushEnabled)
        _pushSettings.value = settings
    }

    /**
     * Uses the same six-value format as the pending payload, so the in-app flag is not part of the
     * baseline.
     */
    private fun persistCommittedPushSettings(settings: PushSettings) {
        storage.putString(KEY_PUSH_COMMITTED_PAYLOAD, settings.toPushSettingsPayload())
    }

    /**
     * Declares settings both wanted and on the server: the pending payload is cleared, desired and
     * committed become equal, the back-off resets and the state is Synced.
     */
    private fun persistSyncedPushSettings(settings: PushSettings) {
        storage.putString(KEY_PUSH_PENDING_PAYLOAD, "")
        persistDesiredPushSettings(settings)
        committedPushSettings = settings
        persistCommittedPushSettings(settings)
        pushSyncRetryAttempt = 0
        _pushSettingsSyncState.value = PushSettingsSyncState(
            phase = PushSettingsSyncPhase.Synced,
            revision = pushSyncRevision,
        )
    }

    /**
     * An edit counts as pending only when the stored payload parses; a cleared or malformed
     * payload counts as none.
     */
    private fun hasPendingPushSettings(): Boolean {
        return parsePushSettingsPayload(storage.getString(KEY_PUSH_PENDING_PAYLOAD, "")) != null
    }

    /**
     * The signed-in user's id, or "guest" when no id is stored.
     */
    private fun currentPushSettingsOwner(): String {
        return storage.getString("key_user_id", "").ifBlank { GUEST_PUSH_SETTINGS_OWNER }
    }

    /**
     * A blank stored owner is treated as a match, so settings saved before any owner was recorded
     * are kept.
     */
    private fun isPushSettingsOwnerCurrent(): Boolean {
        val owner = storage.getString(KEY_PUSH_SETTINGS_OWNER, "")
        return owner.isBlank() || owner == currentPushSettingsOwner()
    }

    /**
     * Wipes settings left by another owner, then always records the current one.
     */
    private fun preparePushSettingsOwner() {
        if (!isPushSettingsOwnerCurrent()) {
            clearPersistedPushSettings(removeOwner = false)
        }
        storage.putString(KEY_PUSH_SETTINGS_OWNER, currentPushSettingsOwner())
    }

    /**
     * Stops any sync and removes both payloads and the six stored fields. The in-app key is not
     * removed, so that flag survives and is copied into the defaults. Revision, back-off and sync
     * state restart. Logout uses the default true; owner switches pass false.
     */
    private fun clearPersistedPushSettings(removeOwner: Boolean = true) {
        scheduledPushSyncJob?.cancel()
        scheduledPushSyncJob = null
        activePushSyncJob?.cancel()
        activePushSyncJob = null
        storage.remove(KEY_PUSH_PENDING_PAYLOAD)
        storage.remove(KEY_PUSH_COMMITTED_PAYLOAD)
        storage.remove(KEY_PUSH_APP)
        storage.remove(KEY_PUSH_BOOKING)
        storage.remove(KEY_PUSH_REPLY)
        storage.remove(KEY_PUSH_NIGHT)
        storage.remove(KEY_PUSH_TIME)
        storage.remove(KEY_PUSH_SOUND)
        if (removeOwner) {
            storage.remove(KEY_PUSH_SETTINGS_OWNER)
        }
        val defaultSettings = PushSettings(inAppPushEnabled = loadInAppPushEnabled())
        committedPushSettings = defaultSettings
        _pushSettings.value = defaultSettings
        pushSyncRevision = 0L
        pushSyncRetryAttempt = 0
        _pushSettingsSyncState.value = PushSettingsSyncState()
    }

    /**
     * Lets a fetch failure pass quietly while an edit is pending, returning the local value and
     * rescheduling its sync.
     */
    private fun pendingSettingsOrFailure(error: AppError): AppResult<PushSettings> {
        if (!hasPendingPushSettings()) return AppResult.Failure(error)
        schedulePushSettingsSync(pushSyncDebounceMillis)
        return AppResult.Success(_pushSettings.value)
    }

    /**
     * Encodes the six server fields as comma-separated integers in the order app, booking, reply,
     * night mode, DND type, sound; all switches on with "00:00-06:00" and sound off gives
     * "1,1,1,1,2,0". A DND time outside the table is written as type 1.
     */
    private fun PushSettings.toPushSettingsPayload(): String {
        val dndTypeValue = DND_TYPE_BY_TIME[doNotDisturbTime] ?: DEFAULT_DND_TYPE
        return listOf(
            appPushEnabled.toPayloadInt(),
            bookingEnabled.toPayloadInt(),
            replyEnabled.toPayloadInt(),
            nightModeEnabled.toPayloadInt(),
            dndTypeValue,
            soundEnabled.toPayloadInt(),
        ).joinToString(PUSH_SETTINGS_PAYLOAD_SEPARATOR)
    }

    /**
     * Reverses toPushSettingsPayload. Anything without exactly six parts, or whose fifth part is
     * not a known DND type, gives null, so "1,1,1" or type 7 means no pending edit. A switch is on
     * only for "1"; any other text reads as off.
     */
    private fun parsePushSettingsPayload(payload: String): PushSettings? {
        val parts = payload.split(PUSH_SETTINGS_PAYLOAD_SEPARATOR)
        if (parts.size != PUSH_SETTINGS_PAYLOAD_SIZE) return null
        val dndTypeValue = parts[4].toIntOrNull() ?: return null
        if (!DND_TIME_BY_TYPE.containsKey(dndTypeValue)) return null
        return PushSettings(
            appPushEnabled = parts[0] == "1",
            bookingEnabled = parts[1] == "1",
            replyEnabled = parts[2] == "1",
            nightModeEnabled = parts[3] == "1",
            doNotDisturbTime = DND_TIME_BY_TYPE.getValue(dndTypeValue),
            soundEnabled = parts[5] == "1",
            inAppPushEnabled = loadInAppPushEnabled(),
        )
    }

    /**
     * Compares only the fields the server stores, so settings differing only in the in-app flag
     * count as equal here.
     */
    private fun PushSettings.hasSameServerValues(other: PushSettings): Boolean {
        return appPushEnabled == other.appPushEnabled &&
            bookingEnabled == other.bookingEnabled &&
            replyEnabled == other.replyEnabled &&
            nightModeEnabled == other.nightModeEnabled &&
            doNotDisturbTime == other.doNotDisturbTime &&
            soundEnabled == other.soundEnabled
    }

    private fun loadInAppPushEnabled(): Boolean {
        return storage.getBoolean(KEY_PUSH_IN_APP, true)
    }

    private fun persistInAppPushEnabled(enabled: Boolean) {
        storage.putBoolean(KEY_PUSH_IN_APP, enabled)
    }

    /**
     * A non-blank DND text from the server is used as is; only blank text is replaced by the
     * type's window, with unknown types treated as 1, so type 3 with blank text gives
     * "22:00-08:00". A text outside the table is later encoded as type 1. Each switch is on only
     * when its value equals 1.
     */
    private fun NotificationSettingDto.toDomain(): PushSettings {
        val dndTimeType = if (doNotDisturbTimeType in DND_TIME_BY_TYPE.keys) {
            doNotDisturbTimeType
        } else {
            DEFAULT_DND_TYPE
        }
        return PushSettings(
            appPushEnabled = appPushNotify == ENABLED,
            bookingEnabled = myAppointmentNotify == ENABLED,
            replyEnabled = replyToMeNotify == ENABLED,
            nightModeEnabled = notificationTimeLimit == ENABLED,
            doNotDisturbTime = doNotDisturbTimeText.ifBlank {
                DND_TIME_BY_TYPE.getValue(dndTimeType)
            },
            soundEnabled = notificationSound == ENABLED,
        )
    }

    /**
     * Falls back to the desired settings when no committed payload is stored or it fails to parse.
     */
    private fun loadCommittedPushSettingsInternal(): PushSettings {
        return parsePushSettingsPayload(storage.getString(KEY_PUSH_COMMITTED_PAYLOAD, ""))
            ?: loadPushSettingsInternal()
    }

    /**
     * Builds a partial update: each field is set only when it differs from current and is null
     * otherwise. If only sound went from on to off, notificationSound is 0 and every other field
     * is null.
     */
    private fun PushSettings.toUpdateRequest(current: PushSettings): UpdateNotificationSettingReq {
        return UpdateNotificationSettingReq(
            appPushNotify = appPushEnabled.changedToApiValue(current.appPushEnabled),
            myAppointmentNotify = bookingEnabled.changedToApiValue(current.bookingEnabled),
            replyToMeNotify = replyEnabled.changedToApiValue(current.replyEnabled),
            notificationTimeLimit = nightModeEnabled.changedToApiValue(current.nightModeEnabled),
            doNotDisturbTimeType = if (doNotDisturbTime != current.doNotDisturbTime) {
                DND_TYPE_BY_TIME[doNotDisturbTime] ?: DEFAULT_DND_TYPE
            } else {
                null
            },
            notificationSound = soundEnabled.changedToApiValue(current.soundEnabled),
        )
    }

    /**
     * Null for an unchanged value, else 1 for true and 0 for false.
     */
    private fun Boolean.changedToApiValue(previous: Boolean): Int? {
        return if (this == previous) null else toPayloadInt()
    }

    private fun Boolean.toPayloadInt(): Int = if (this) ENABLED else DISABLED

    override suspend fun clearCache(): AppResult<Unit> = withContext(cacheIoDispatcher) {
        try {
            // Every directory is cleared even when an earlier one fails; any failure fails the
            // call. An empty list counts as success.
            cacheDirectories.map(::clearCacheDirectory).all { it }
                .let { cleared ->
                    if (cleared) AppResult.Success(Unit) else AppResult.Failure(AppError.Unknown)
                }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Unknown)
        }
    }

    /**
     * Adds up every directory, holding at Long.MAX_VALUE instead of overflowing; any error is
     * shown as "0.00 MB".
     */
    override suspend fun getCacheSize(): String = withContext(cacheIoDispatcher) {
        try {
            formatCacheSize(
                cacheDirectories.fold(0L) { total, root ->
                    val next = directorySize(root)
                    if (Long.MAX_VALUE - total < next) {
                        Long.MAX_VALUE
                    } else {
                        total + next
                    }
                },
            )
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            formatCacheSize(0L)
        }
    }

    /**
     * Local sign-out happens on every path: clearAuth runs after success, a failed response, an
     * exception and cancellation, so the result only reports how the server call went.
     */
    override suspend fun logout(): AppResult<Unit> {
        // 停止推送同步并清除本地推送偏好。
        clearPersistedPushSettings()
        val service = authApiService
        if (service == null) {
            clearAuth()
            return AppResult.Success(Unit)
        }
        return try {
            val response = service.logout()
            clearAuth()
            if (response.code == SUCCESS_CODE) AppResult.Success(Unit)
            else AppResult.Failure(AppError.Biz(response.displayMessage.ifBlank { UNKNOWN_ERROR }))
        } catch (e: CancellationException) {
            clearAuth()
            throw e
        } catch (_: Exception) {
            clearAuth()
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Removes the tokens and cached profile keys, which makes isAuthenticated false and
     * getCachedUserProfile null from then on.
     */
    private fun clearAuth() {
        storage.remove("key_user_token")
        storage.remove("key_refresh_token")
        storage.remove("key_user_id")
        storage.remove("key_user_nickname")
        storage.remove("key_user_mobile")
        storage.remove("key_user_avatar_url")
        storage.remove("key_auth_identity_type")
    }

    /**
     * Empties a cache directory but keeps the directory itself. A missing directory counts as
     * cleared; a file path or a failed listing is a failure. Files are deleted as found;
     * sub-directories are kept in discovery order and deleted afterwards in reverse, so each goes
     * only after those found inside it. A failure is recorded and the walk continues.
     */
    private fun clearCacheDirectory(directory: File): Boolean {
        if (!directory.exists()) return true
        if (!directory.isDirectory) return false
        val pending = ArrayDeque<File>()
        val directories = ArrayDeque<File>()
        directory.listFiles()?.forEach(pending::addLast) ?: return false
        var cleared = true
        while (pending.isNotEmpty()) {
            val child = pending.removeLast()
            if (child.isDirectory) {
                directories.addLast(child)
                val nested = child.listFiles()
                if (nested == null) {
                    cleared = false
                } else {
                    nested.forEach(pending::addLast)
                }
            } else {
                if (!child.delete()) cleared = false
            }
        }
        while (directories.isNotEmpty()) {
            if (!directories.removeLast().delete()) cleared = false
        }
        return cleared
    }

    /**
     * Walks the tree with an explicit stack instead of recursion. A missing root gives 0 and a
     * root that is a file gives its own length; unreadable directories add nothing, negative
     * lengths count as 0, and the total stops at Long.MAX_VALUE.
     */
    private fun directorySize(root: File): Long {
        if (!root.exists()) return 0L
        var total = 0L
        val pending = ArrayDeque<File>()
        pending.addLast(root)
        while (pending.isNotEmpty()) {
            val file = pending.removeLast()
            if (file.isFile) {
                val next = file.length().coerceAtLeast(0L)
                total = if (Long.MAX_VALUE - total < next) Long.MAX_VALUE else total + next
            } else {
                file.listFiles()?.forEach(pending::addLast)
            }
        }
        return total
    }

    /**
     * Divides by 1024 until below 1024 or GB is reached, so 1536 bytes gives "1.50 KB" and 500
     * bytes stays "500 B"; zero or less shows as "0.00 MB". Locale.US keeps the decimal point a
     * dot.
     */
    private fun formatCacheSize(bytes: Long): String {
        if (bytes <= 0L) return "0.00 MB"
        val units = listOf("B", "KB", "MB", "GB")
        var value = bytes.toDouble()
        var index = 0
        while (value >= CACHE_UNIT && index < units.lastIndex) {
            value /= CACHE_UNIT
            index++
        }
        if (index == 0) return "$bytes B"
        return String.format(Locale.US, "%.2f %s", value, units[index])
    }

    companion object {
        private const val KEY_FONT_SIZE = "key_font_size"
        private const val KEY_HIDE_ENDED_MATCH_SCORE = "key_hide_ended_match_score"
        private const val KEY_PUSH_APP = "key_push_app"
        private const val KEY_PUSH_BOOKING = "key_push_booking"
        private const val KEY_PUSH_IN_APP = "key_push_in_app"
        private const val KEY_PUSH_PENDING_PAYLOAD = "key_push_pending_payload"
        private const val KEY_PUSH_COMMITTED_PAYLOAD = "key_push_committed_payload"
        private const val KEY_PUSH_REPLY = "key_push_reply"
        private const val KEY_PUSH_NIGHT = "key_push_night"
        private const val KEY_PUSH_TIME = "key_push_time"
        private const val KEY_PUSH_SOUND = "key_push_sound"
        private const val KEY_PUSH_SETTINGS_OWNER = "key_push_settings_owner"

        /**
         * The only response code treated as success by every network call here.
         */
        private const val SUCCESS_CODE = 200
        private const val UNKNOWN_ERROR = "Unknown Error"
        private const val PUSH_SETTINGS_PAYLOAD_SEPARATOR = ","
        /**
         * Must match the number of fields written by toPushSettingsPayload.
         */
        private const val PUSH_SETTINGS_PAYLOAD_SIZE = 6
        /**
         * Used both in payloads and in the API's switch fields.
         */
        private const val ENABLED = 1
        private const val DISABLED = 0
        private const val DEFAULT_DND_TIME = "23:00-07:00"
        /**
         * Used when a DND time or type is not in the table; it maps to DEFAULT_DND_TIME.
         */
        private const val DEFAULT_DND_TYPE = 1
        /**
         * Scheduling delays; markPushSettingsSyncFailure shows how the retry base grows.
         */
        private const val DEFAULT_PUSH_SYNC_DEBOUNCE_MILLIS = 400L
        private const val DEFAULT_PUSH_SYNC_RETRY_BASE_MILLIS = 2_000L
        private const val MAX_PUSH_SYNC_RETRY_MILLIS = 30_000L
        private const val GUEST_PUSH_SETTINGS_OWNER = "guest"
        private const val CACHE_UNIT = 1024.0
        /**
         * The three DND windows by type; a payload or request may only carry these types.
         */
        private val DND_TIME_BY_TYPE = mapOf(
            1 to "23:00-07:00",
            2 to "00:00-06:00",
            3 to "22:00-08:00",
        )
        /**
         * Inverse lookup from window text to type, used when encoding; it stays a true inverse
         * only while the window texts are distinct.
         */
        private val DND_TYPE_BY_TIME = DND_TIME_BY_TYPE.entries.associate { (type, time) ->
            time to type
        }
    }
}
