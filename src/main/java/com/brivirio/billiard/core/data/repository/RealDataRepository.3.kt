/*
 * Serves user, match and news data by calling the remote user and match APIs when they are
 * configured, and by delegating to a fallback repository when the matching service is absent. A
 * profile load maps the response into a UserProfile and caches it through storage. A profile
 * update first moves the avatar onto the configured CDN host and trims the invite code, then sends
 * the update and stores the avatar if it succeeds. News always comes from the fallback, and the
 * last successful list is kept in a volatile field. Exceptions become AppError.Network, while
 * coroutine cancellation is rethrown.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.network.api.MatchApiService
import com.brivirio.billiard.core.network.api.UserApiService
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.UpdateUserReq
import java.net.URI
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every service is optional; fallbackRepository is required because each call that lacks its
 * service sends the whole request there.
 */
class RealDataRepository(
    private val matchApiService: MatchApiService? = null,
    private val userApiService: UserApiService? = null,
    private val storage: StorageService? = null,
    private val configRepository: ConfigRepository? = null,
    private val fallbackRepository: DataRepository,
) : DataRepository, MatchRepository {
    /**
     * Volatile makes a list assigned on one coroutine thread visible to readers on other threads.
     */
    @Volatile
    private var cachedNews: List<NewsSummary> = emptyList()

    override suspend fun loadPlayerEventBattles(
        playerIds: List<String>,
        eventCanonicalId: String,
    ): AppResult<List<PlayerEventBattleGroup>> {
        // The fallback serves match data only if it also implements MatchRepository; otherwise the
        // result is an empty success, not a failure.
        val matchApi = matchApiService
            ?: return (fallbackRepository as? MatchRepository)
                ?.loadPlayerEventBattles(playerIds, eventCanonicalId)
                ?: AppResult.Success(emptyList())
        // A new RealMatchRepository wraps the API on every call, so no state is kept between
        // calls.
        val matchRepository = RealMatchRepository(matchApi)
        return matchRepository.loadPlayerEventBattles(playerIds, eventCanonicalId)
    }

    override suspend fun loadUserProfile(): AppResult<UserProfile> {
        val api = userApiService ?: return fallbackRepository.loadUserProfile()
        return try {
            val response = api.fetchUserDetail(EmptyReq())
            // Only code 200 counts as success; any other code gives a Biz failure with the server
            // message, or "Unknown Error" when that message is blank.
            if (response.code == 200) {
                // A 200 response with null data is still treated as a failure.
                val dto = response.data ?: return AppResult.Failure(AppError.Biz("Empty Data"))
                // deactivateStatus is derived from deactivatePending: true gives 1 and false gives
                // 0.
                val profile = UserProfile(
                    userId = dto.userId,
                    nickname = dto.nickname,
                    mobile = dto.mobile,
                    avatarUrl = dto.avatarUrl,
                    unreadRepliesCount = dto.unreadRepliesCount,
                    unreadFeedbackCount = dto.unreadFeedbackCount,
                    muted = dto.muted,
                    muteExpireDate = dto.muteExpireDate,
                    muteReason = dto.muteReason,
                    banned = dto.banned,
                    banExpireDate = dto.banExpireDate,
                    banReason = dto.banReason,
                    deactivateStatus = if (dto.deactivatePending) 1 else 0,
                    deactivateApplyTime = dto.deactivateApplyTime,
                    deactivateExecuteTime = dto.deactivateExecuteTime,
                    deactivatePending = dto.deactivatePending,
                    wechatBound = dto.wechatBound,
                    appleBound = dto.appleBound,
                )
                // The profile is cached before it is returned, so getCachedUserProfile reflects
                // the latest successful load.
                cacheUserProfile(profile)
                AppResult.Success(profile)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (e: CancellationException) {
            // Cancellation is a subclass of Exception, so this catch must come before the general
            // one, or a cancelled load would be reported as a network error.
            throw e
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override fun getCachedUserProfile(): UserProfile? {
        // Without storage there is no cache, so the result is null.
        return getCachedUserProfile(storage ?: return null)
    }

    private fun cacheUserProfile(profile: UserProfile) {
        cacheUserProfile(storage ?: return, profile)
    }

    override suspend fun updateUserProfile(
        nickname: String?,
        mobile: String?,
        smsCode: String?,
        avatarUrl: String?,
        inviteCode: String?,
    ): AppResult<Boolean> {
        // The config is read only when an avatar is being changed.
        val cdnDomain = if (avatarUrl != null) {
            configRepository?.getCurrentConfig()?.cdnDomain.orEmpty()
        } else {
            ""
        }
        val shouldNormalizeAvatarUrl =
            avatarUrl != null && cdnDomain.isNotBlank() && avatarUrl.isNotBlank()
        // Rehost the avatar path on the configured CDN domain; keep the original URL if that fails.
        val parsedAvatar = if (shouldNormalizeAvatarUrl) {
            runCatching {
                val uri = URI(avatarUrl!!)
                val cdnUri = URI(cdnDomain)
                // A CDN value without a scheme parses as a bare path, so its scheme and authority
                // are null and only the avatar's path, query and fragment remain.
                URI(cdnUri.scheme, cdnUri.authority, uri.path, uri.query, uri.fragment).toString()
            }.getOrElse { avatarUrl }
        } else {
            avatarUrl
        }
        // An invite code of " ab " becomes "ab", and an all-whitespace code becomes null.
        val normalizedInviteCode = inviteCode?.trim()?.takeIf { it.isNotEmpty() }

        val api = userApiService
            ?: return fallbackRepository.updateUserProfile(
                nickname,
                mobile,
                smsCode,
                parsedAvatar,
                normalizedInviteCode,
            )
        return try {
            val response = api.updateUserInfo(
                UpdateUserReq(
                    nickname,
                    mobile,
                    smsCode,
                    parsedAvatar,
                    normalizedInviteCode,
                ),
            )
            // The data field must be exactly true; a 200 response with false or null data is a
            // failure.
            if (response.code == 200 && response.data == true) {
                if (parsedAvatar != null) {
                    // Only a non-blank avatar is persisted locally; the other updated fields are
                    // not stored.
                    parsedAvatar.takeIf { it.isNotBlank() }?.let {
                        storage?.putString("key_user_avatar_url", it)
                    }
                }
                AppResult.Success(true)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadNews(): AppResult<List<NewsSummary>> {
        val result = fallbackRepository.loadNews()
        if (result is AppResult.Success) {
            cachedNews = result.value
        }
        return result
    }

    override suspend fun loadNewsPage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<NewsSummary>> {
        val result = fallbackRepository.loadNewsPage(pageNum = pageNum, pageSize = pageSize)
        if (result is AppResult.Success) {
            // The cache is replaced by this page's items rather than appended to, so after page 2
            // loads it holds only page 2.
            cachedNews = result.value.items
        }
        return result
    }

}
