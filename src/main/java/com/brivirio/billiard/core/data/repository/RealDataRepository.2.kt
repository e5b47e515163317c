/*
 * Implements both DataRepository and MatchRepository by routing each call to one of three sources:
 * a lazily built real sub-repository, the injected fallback repository, or a direct call to the
 * contest API. Music and playback calls always go to their real sub-repositories. Home, event,
 * hero and community data always come from the fallback. Post, profile, notification and auth
 * calls try the real content repository first and use the fallback when it returns null. Match
 * calls use the match API when it is present, then a fallback that is also a MatchRepository, and
 * finally a fixed failure or empty result.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.ContestApiService
import com.brivirio.billiard.core.network.api.MatchApiService
import java.util.concurrent.CancellationException

class RealDataRepository(
    private val baseUrl: String = BuildConfig.API_BASE_URL,
    private val contestApiService: ContestApiService? = null,
    private val musicApiService: MusicApiService? = null,
    private val playbackApiService: PlaybackApiService? = null,
    private val authApiService: AuthApiService? = null,
    private val postApiService: PostApiService? = null,
    private val notificationApiService: NotificationApiService? = null,
    private val profileApiService: ProfileApiService? = null,
    private val matchApiService: MatchApiService? = null,
    private val fallbackRepository: DataRepository = DemoDataRepository()
) : DataRepository, MatchRepository {
    /**
     * Built on the first music call and then reused; the nullable services are passed through
     * exactly as received.
     */
    private val realMusicRepository by lazy {
        RealMusicRepository(contestApiService = contestApiService, musicApiService = musicApiService)
    }
    private val realPlaybackRepository by lazy {
        RealPlaybackRepository(contestApiService = contestApiService, playbackApiService = playbackApiService)
    }
    private val realContentRepository by lazy {
        RealContentRepository(
            authApiService = authApiService,
            postApiService = postApiService,
            notificationApiService = notificationApiService,
            profileApiService = profileApiService
        )
    }

    /**
     * Home data is never fetched from the network here; the fallback answers on every call.
     */
    override suspend fun loadHome(): AppResult<HomeData> = fallbackRepository.loadHome()

    override suspend fun loadMusicHome(): AppResult<MusicHomeData> {
        return realMusicRepository.loadMusicHome()
    }

    override suspend fun loadMusicDetail(musicId: String): AppResult<MusicDetail> {
        return realMusicRepository.loadMusicDetail(musicId)
    }

    override suspend fun loadMusicCommentsPage(request: PageRequest): AppResult<PagedResult<MusicComment>> {
        return realMusicRepository.loadMusicCommentsPage(request)
    }

    override suspend fun publishMusicComment(musicId: String, content: String): AppResult<MusicComment> {
        return realMusicRepository.publishMusicComment(musicId, content)
    }

    override suspend fun replyMusicComment(commentId: String, content: String): AppResult<MusicComment> {
        return realMusicRepository.replyMusicComment(commentId, content)
    }

    override suspend fun likeMusicComment(commentId: String): AppResult<Boolean> {
        return realMusicRepository.likeMusicComment(commentId)
    }

    override suspend fun loadPlaybackFeed(request: PageRequest): AppResult<PagedResult<PlaybackFeedItem>> {
        return realPlaybackRepository.loadPlaybackFeed(request)
    }

    override suspend fun loadPlaybackDetail(contestId: Long): AppResult<PlaybackDetail> {
        return realPlaybackRepository.loadPlaybackDetail(contestId)
    }

    override suspend fun loadEventDetail(eventId: String): AppResult<EventDetail> {
        return fallbackRepository.loadEventDetail(eventId)
    }

    override suspend fun loadHero(heroId: String): AppResult<HeroDetail> = fallbackRepository.loadHero(heroId)

    override suspend fun loadCommunity(): AppResult<CommunityData> = fallbackRepository.loadCommunity()

    override suspend fun loadPostDetail(postId: String): AppResult<PostDetail> {
        // A null from the content repository means it produced no result, so the fallback answers;
        // the same rule holds for every content method down to submitAuth.
        return realContentRepository.loadPostDetail(postId) ?: fallbackRepository.loadPostDetail(postId)
    }

    override suspend fun loadPostCommentsPage(request: PageRequest): AppResult<PagedResult<PostComment>> {
        return realContentRepository.loadPostCommentsPage(request) ?: fallbackRepository.loadPostCommentsPage(request)
    }

    override suspend fun sendPostComment(postId: String, content: String): AppResult<PostComment> {
        return realContentRepository.sendPostComment(postId, content) ?: fallbackRepository.sendPostComment(postId, content)
    }

    override suspend fun replyPostComment(commentId: String, content: String): AppResult<PostComment> {
        return realContentRepository.replyPostComment(commentId, content) ?: fallbackRepository.replyPostComment(commentId, content)
    }

    override suspend fun loadProfile(): AppResult<ProfileData> {
        return realContentRepository.loadProfile() ?: fallbackRepository.loadProfile()
    }

    override suspend fun loadNotifications(): AppResult<List<NotificationItem>> {
        return realContentRepository.loadNotifications() ?: fallbackRepository.loadNotifications()
    }

    override suspend fun submitAuth(request: AuthRequest): AppResult<String> {
        return realContentRepository.submitAuth(request) ?: fallbackRepository.submitAuth(request)
    }

    override suspend fun loadMatchDetail(matchId: String): AppResult<MatchDetail> =
        if (matchApiService != null) {
            RealMatchRepository(apiService = matchApiService).loadMatchDetail(matchId)
        } else {
            (fallbackRepository as? MatchRepository)?.loadMatchDetail(matchId)
                ?: AppResult.Failure(AppError.Biz("Not supported"))
        }

    override suspend fun loadMatchTimelinePage(
        matchId: String,
        pageNum: Int,
        pageSize: Int
    ): AppResult<PagedResult<MatchLiveEvent>> =
        if (matchApiService != null) {
            RealMatchRepository(apiService = matchApiService)
                .loadMatchTimelinePage(matchId, pageNum, pageSize)
        } else {
            (fallbackRepository as? MatchRepository)?.loadMatchTimelinePage(matchId, pageNum, pageSize)
                ?: AppResult.Success(emptyPagedResult(pageNum.coerceAtLeast(1), pageSize.coerceAtLeast(1)))
        }

    override suspend fun toggleMatchReservation(matchId: String): AppResult<Boolean> =
        if (matchApiService != null) {
            RealMatchRepository(apiService = matchApiService).toggleMatchReservation(matchId)
        } else {
            (fallbackRepository as? MatchRepository)?.toggleMatchReservation(matchId)
                ?: AppResult.Failure(AppError.Server)
        }

    override suspend fun loadMatchReservationsPage(
        request: DateCursorRequest
    ): AppResult<DateCursorPage<MatchSummary>> =
        if (matchApiService != null) {
            RealMatchRepository(apiService = matchApiService).loadMatchReservationsPage(request)
        } else {
            (fallbackRepository as? MatchRepository)?.loadMatchReservationsPage(request)
                ?: AppResult.Success(emptyDateCursorPage())
        }

    override suspend fun loadEventPlatforms(): AppResult<List<EventPlatform>> =
        if (contestApiService == null) {
            (fallbackRepository as? MatchRepository)?.loadEventPlatforms()
                ?: AppResult.Success(emptyList())
        } else {
            try {
                val response = contestApiService.fetchEventPlatformList()
                // Only code 200 counts as success, and a null data list becomes an empty list. Any
                // other code is reported as a Biz error carrying the response's displayMessage.
                if (response.code == 200) {
                    AppResult.Success((response.data ?: emptyList()).map {
                        // Each platform keeps only its name and code.
                        EventPlatform(name = it.name, code = it.code)
                    })
                } else {
                    AppResult.Failure(AppError.Biz(response.displayMessage))
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                // Any other thrown exception, including transport and parsing errors, is reported
                // as a Network failure with no detail.
                AppResult.Failure(AppError.Network)
            }
        }

    override suspend fun loadMatchesPageV2(request: MatchV2Request): AppResult<BattleScheduleV2Page> =
        if (matchApiService != null) {
            RealMatchRepository(apiService = matchApiService).loadMatchesPageV2(request)
        } else {
            (fallbackRepository as? MatchRepository)?.loadMatchesPageV2(request)
                ?: AppResult.Success(BattleScheduleV2Page(emptyList(), null, null, null, null))
        }

}
