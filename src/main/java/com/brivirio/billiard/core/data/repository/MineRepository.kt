/*
 * Contract for the user's own data and settings: profile, entries, followed players, push
 * settings, hiding of ended-match scores, font size, logout and cache. Implementations must supply
 * every member without a body. The defaults report no cached profile and not authenticated, make
 * every push-settings operation fail with AppError.Unknown, and have hiding enabled with no match
 * revealed.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.domain.model.AppFontSize
import kotlinx.coroutines.flow.Flow

interface MineRepository {
    fun getCachedUserProfile(): UserProfile? = null
    fun isAuthenticated(): Boolean = false

    suspend fun loadMineEntries(): AppResult<List<MineEntry>>

    suspend fun loadFollowedPlayersPage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<FollowedPlayer>>

    suspend fun loadAboutUs(): AppResult<AboutUsInfo?> = AppResult.Success(null)

    val pushSettings: Flow<PushSettings>
    val pushSettingsSyncState: Flow<PushSettingsSyncState>
        get() = kotlinx.coroutines.flow.flowOf(PushSettingsSyncState())
    suspend fun refreshPushSettings(): AppResult<PushSettings> = AppResult.Failure(AppError.Unknown)
    fun enqueuePushSettingsUpdate(settings: PushSettings): AppResult<Unit> = AppResult.Failure(AppError.Unknown)
    suspend fun resetPushSettings(systemNotificationsEnabled: Boolean): AppResult<PushSettings> =
        AppResult.Failure(AppError.Unknown)

    val hideEndedMatchScoreFlow: Flow<Boolean>
        get() = kotlinx.coroutines.flow.flowOf(true)

    val revealedEndedMatchScoreIdsFlow: Flow<Set<String>>
        get() = kotlinx.coroutines.flow.flowOf(emptySet())

    /**
     * The default getter always returns true and the setter discards the value, which matches the
     * default hideEndedMatchScoreFlow.
     */
    var isHideEndedMatchScoreEnabled: Boolean
        get() = true
        set(_) = Unit

    var fontSize: AppFontSize

    val fontSizeFlow: Flow<AppFontSize>

    suspend fun logout(): AppResult<Unit>

    suspend fun getCacheSize(): String

    suspend fun clearCache(): AppResult<Unit>

    /**
     * These default no-ops leave the default revealedEndedMatchScoreIdsFlow permanently empty.
     */
    fun markEndedMatchScoreRevealed(matchId: String) = Unit

    fun clearRevealedEndedMatchScoreIds() = Unit

    fun retryPendingPushSettingsSync() = Unit
}
