/*
 * Routes every match query to one of two sources: a RealMatchRepository built around the match API
 * service, or the fallback repository. Each loader checks the service first and hands back the
 * chosen source's result unchanged. Only when there is no service and the fallback is not a
 * MatchRepository does it build an empty success itself.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.network.api.ContestApiService
import com.brivirio.billiard.core.network.api.MatchApiService
import com.brivirio.billiard.core.network.api.PlayerApiService
import com.brivirio.billiard.core.network.api.RankApiService
import com.brivirio.billiard.core.network.api.SearchApiService
import com.brivirio.billiard.core.network.api.UserApiService
import com.brivirio.billiard.core.network.dto.ContestListReq
import com.brivirio.billiard.core.network.dto.ContestStageListReq
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.FollowToggleReq
import com.brivirio.billiard.core.network.dto.PlayerCurrentMatchReq
import com.brivirio.billiard.core.network.dto.PlayerDetailReq
import com.brivirio.billiard.core.network.dto.PlayerGameStatResp
import com.brivirio.billiard.core.network.dto.PlayerMatchHistoryReq
import com.brivirio.billiard.core.network.dto.PlayerStatCompareReq
import com.brivirio.billiard.core.network.dto.PlayerStatCompareResp
import com.brivirio.billiard.core.network.dto.PlayerStatReq
import com.brivirio.billiard.core.network.dto.RankEventListReq
import com.brivirio.billiard.core.network.dto.RankSeasonListReq
import com.brivirio.billiard.core.network.dto.UnifiedSearchResultResp
import com.brivirio.billiard.core.network.dto.UpdateUserReq
import java.net.URI
import kotlin.coroutines.cancellation.CancellationException

// Match list loaders use the match API when it is available and otherwise fall back to
// the fallback repository, if that one can serve matches.
class RealDataRepository(
    private val contestApiService: ContestApiService? = null,
    private val matchApiService: MatchApiService? = null,
    private val playerApiService: PlayerApiService? = null,
    private val rankApiService: RankApiService? = null,
    private val searchApiService: SearchApiService? = null,
    private val userApiService: UserApiService? = null,
    private val storage: StorageService? = null,
    private val configRepository: ConfigRepository? = null,
    private val fallbackRepository: DataRepository = FakeDataRepository()
) : DataRepository, MatchRepository {

    /**
     * Volatile makes a list written on one thread visible to reads on other threads; it starts
     * empty.
     */
    @Volatile
    private var cachedNews: List<NewsSummary> = emptyList()

    override suspend fun loadMatches(): AppResult<List<MatchSummary>> {
        val activeMatchApiService = matchApiService
        if (activeMatchApiService != null) {
            // A new RealMatchRepository is created on every call, so nothing is kept between calls
            // through it.
            return RealMatchRepository(activeMatchApiService).loadMatches()
        }
        // The safe cast gives null when the fallback does not implement MatchRepository, and the
        // elvis then returns an empty success rather than a failure. A fallback error result is
        // passed through as is.
        return (fallbackRepository as? MatchRepository)?.loadMatches()
            ?: AppResult.Success(emptyList())
    }

    override suspend fun loadTournamentMatches(
        tournamentId: String,
        stageId: String
    ): AppResult<List<MatchSummary>> {
        val activeMatchApiService = matchApiService
        if (activeMatchApiService != null) {
            // A null tournamentId or stageId is passed on as given; no filtering or defaulting
            // happens here.
            return RealMatchRepository(activeMatchApiService).loadTournamentMatches(tournamentId, stageId)
        }
        return (fallbackRepository as? MatchRepository)?.loadTournamentMatches(tournamentId, stageId)
            ?: AppResult.Success(emptyList())
    }

    override suspend fun loadTournamentMatchesPage(
        tournamentId: String,
        stageId: String?,
        request: DateCursorRequest
    ): AppResult<DateCursorPage<MatchSummary>> {
        val activeMatchApiService = matchApiService
        if (activeMatchApiService != null) {
            return RealMatchRepository(activeMatchApiService).loadTournamentMatchesPage(tournamentId, stageId, request)
        }
        // With no usable source, callers get an empty page from emptyDateCursorPage instead of an
        // error.
        return (fallbackRepository as? MatchRepository)?.loadTournamentMatchesPage(tournamentId, stageId, request)
            ?: AppResult.Success(emptyDateCursorPage())
    }

    override suspend fun loadMatchesPage(request: DateCursorRequest): AppResult<DateCursorPage<MatchSummary>> {
        val activeMatchApiService = matchApiService
        if (activeMatchApiService != null) {
            // A null request is forwarded unchanged, and the callee decides which page that means.
            return RealMatchRepository(activeMatchApiService).loadMatchesPage(request)
        }
        return (fallbackRepository as? MatchRepository)?.loadMatchesPage(request)
            ?: AppResult.Success(emptyDateCursorPage())
    }


    // Match members (from the piece that also held another version's members).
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


    /*
     * Serves user, match and news data by calling the remote user and match APIs when they are
     * configured, and by delegating to a fallback repository when the matching service is absent. A
     * profile load maps the response into a UserProfile and caches it through storage. A profile
     * update first moves the avatar onto the configured CDN host and trims the invite code, then sends
     * the update and stores the avatar if it succeeds. News always comes from the fallback, and the
     * last successful list is kept in a volatile field. Exceptions become AppError.Network, while
     * coroutine cancellation is rethrown.
     */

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

    override suspend fun loadUserProfile(): AppResult<UserProfile?> {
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
                    deleteStatus = if (dto.deactivatePending) 1 else 0,
                    deleteApplyTime = dto.deactivateApplyTime,
                    deleteCancelDeadline = dto.deactivateExecuteTime,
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
        return (storage ?: return null).getCachedUserProfile()
    }

    private fun cacheUserProfile(profile: UserProfile) {
        (storage ?: return).cacheUserProfile(profile)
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


    /*
     * Implements the data and match repository contracts by sending keyword searches and the
     * tournament listing to remote services when those services are present, and every other call to a
     * fallback repository. Each remote-capable method first checks its service, and a null service
     * hands the whole call, with its arguments untouched, to the fallback. Most searches go through
     * searchKeywordPage with a query type and a lambda that takes one page out of the unified search
     * response and converts it with a SearchMappers function, while the comprehensive search and the
     * tournament listing build their requests directly. Outcomes are wrapped in AppResult: a response
     * code of 200 gives Success, any other code gives a Biz error with the response's displayMessage,
     * and a thrown exception gives a Network error. The class holds no state beyond its three
     * constructor dependencies.
     */

    /**
     * Recommendations have no remote path here and are always delegated, even when both services
     * are available.
     */
    override suspend fun loadRecommendedNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        return fallbackRepository.loadRecommendedNewsPage(pageNum, pageSize)
    }

    /**
     * Searches with the News type and keeps only newsPage from the unified response.
     */
    override suspend fun searchNews(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        // The Elvis return hands the raw keyword and page values to the fallback, so the fallback
        // does its own handling of blank or out-of-range input.
        val searchApi =
            searchApiService ?: return fallbackRepository.searchNews(keyword, pageNum, pageSize)

        // The lambda uses the page number and size that searchKeywordPage passes back, not the raw
        // arguments, as the page metadata of the result.
        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.News,
        ) { response, normalizedPageNum, normalizedPageSize ->
            response.newsPage.toPagedResult(
                fallbackPageNum = normalizedPageNum,
                fallbackPageSize = normalizedPageSize,
                mapper = SearchMappers::toNewsSummary,
            )
        }
    }

    /**
     * Works like searchNews but uses the Video type and videoPage, and still maps with
     * toNewsSummary, so videos come back as NewsSummary items.
     */
    override suspend fun searchVideos(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        val searchApi =
            searchApiService ?: return fallbackRepository.searchVideos(keyword, pageNum, pageSize)

        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.Video,
        ) { response, normalizedPageNum, normalizedPageSize ->
            response.videoPage.toPagedResult(
                fallbackPageNum = normalizedPageNum,
                fallbackPageSize = normalizedPageSize,
                mapper = SearchMappers::toNewsSummary,
            )
        }
    }

    /**
     * Sends one Comprehensive request and splits the single response into several paged sections
     * that all share the same page number and size.
     */
    override suspend fun searchComprehensive(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<ComprehensiveSearchResult> {
        val searchApi =
            searchApiService ?: return fallbackRepository.searchComprehensive(keyword, pageNum, pageSize)
        // The keyword is trimmed before the blank check, so a keyword made only of spaces counts
        // as empty and is never sent.
        val normalizedKeyword = keyword.trim()
        // Values below 1 are raised to 1, so pageNum 0 and pageSize -5 become 1 and 1, and those
        // values go into both the request and every section.
        val normalizedPageNum = pageNum.coerceAtLeast(1)
        val normalizedPageSize = pageSize.coerceAtLeast(1)
        // A blank keyword returns Success without a network call, and videos is left out here, so
        // it takes the default that ComprehensiveSearchResult declares.
        if (normalizedKeyword.isBlank()) {
            return AppResult.Success(
                ComprehensiveSearchResult(
                    players = emptyPagedResult(normalizedPageNum, normalizedPageSize),
                    tournaments = emptyPagedResult(normalizedPageNum, normalizedPageSize),
                    news = emptyPagedResult(normalizedPageNum, normalizedPageSize),
                    battles = emptyPagedResult(normalizedPageNum, normalizedPageSize),
                ),
            )
        }
        // Normalization and the blank check happen before the try, so only the request and the
        // response conversion are covered by the catches below.
        return try {
            val response = searchApi.searchKeyword(
                keyword = normalizedKeyword,
                queryType = SearchQueryType.Comprehensive.value,
                pageNum = normalizedPageNum,
                pageSize = normalizedPageSize,
            )
            if (response.code == 200) {
                // A 200 response without a data body is not a failure, because a
                // default-constructed UnifiedSearchResultResp is passed to the page conversions.
                val data = response.data ?: UnifiedSearchResultResp()
                // The sections use the zh-prefixed mappers, not the ones the single-type searches
                // use, and tournaments go through toTournamentPagedResult, which takes no mapper.
                AppResult.Success(
                    ComprehensiveSearchResult(
                        players = data.playerPage.toPagedResult(
                            normalizedPageNum,
                            normalizedPageSize,
                            SearchMappers::toZhPlayerSummary,
                        ),
                        tournaments = toTournamentPagedResult(data.eventPage, normalizedPageNum, normalizedPageSize),
                        news = data.newsPage.toPagedResult(
                            normalizedPageNum,
                            normalizedPageSize,
                            SearchMappers::toZhNewsSummary,
                        ),
                        videos = data.videoPage.toPagedResult(
                            normalizedPageNum,
                            normalizedPageSize,
                            SearchMappers::toZhVideoSummary,
                        ),
                        battles = data.battlePage.toPagedResult(
                            normalizedPageNum,
                            normalizedPageSize,
                            SearchMappers::toZhBattleNotice,
                        ),
                    ),
                )
            } else {
                // Any code other than 200, including other 2xx codes, becomes a business error
                // carrying the server's displayMessage.
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (exception: CancellationException) {
            // Rethrown ahead of the generic catch so that coroutine cancellation keeps propagating
            // and is not reported as a Network failure.
            throw exception
        } catch (_: Exception) {
            // Every other exception, whether from the request, parsing or mapping, becomes
            // AppError.Network, and its cause is discarded.
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Adds a battleType filter to the Battle search and maps battlePage into MatchSummary items.
     */
    override suspend fun searchBattles(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
        battleType: String,
    ): AppResult<PagedResult<MatchSummary>> {
        // The fallback receives battleType untrimmed and without the "ALL" default applied below.
        val searchApi =
            searchApiService
                ?: return fallbackRepository.searchBattles(keyword, pageNum, pageSize, battleType)

        // A blank or whitespace-only battleType is sent as "ALL", so " " becomes "ALL" and " PK "
        // becomes "PK".
        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.Battle,
            battleType = battleType.trim().ifBlank { "ALL" },
        ) { response, normalizedPageNum, normalizedPageSize ->
            response.battlePage.toPagedResult(
                fallbackPageNum = normalizedPageNum,
                fallbackPageSize = normalizedPageSize,
                mapper = SearchMappers::toMatchSummary,
            )
        }
    }

    /**
     * Uses the Player type and maps playerPage with toPlayerSummary, not the toZhPlayerSummary
     * mapper the comprehensive search uses.
     */
    override suspend fun searchPlayers(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<SearchPlayerSummary>> {
        val searchApi =
            searchApiService ?: return fallbackRepository.searchPlayers(keyword, pageNum, pageSize)

        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.Player,
        ) { response, normalizedPageNum, normalizedPageSize ->
            response.playerPage.toPagedResult(
                fallbackPageNum = normalizedPageNum,
                fallbackPageSize = normalizedPageSize,
                mapper = SearchMappers::toPlayerSummary,
            )
        }
    }

    /**
     * Uses the Event type, and eventPage goes through the same toTournamentPagedResult conversion
     * the tournament listing uses.
     */
    override suspend fun searchTournaments(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<TournamentSummary>> {
        val searchApi =
            searchApiService ?: return fallbackRepository.searchTournaments(keyword, pageNum, pageSize)

        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.Event,
        ) { response, normalizedPageNum, normalizedPageSize ->
            toTournamentPagedResult(
                pageDto = response.eventPage,
                pageNum = normalizedPageNum,
                pageSize = normalizedPageSize,
            )
        }
    }

    /**
     * This method and the comment, reply, like, favorite and delete methods after it have no
     * remote path and return the fallback's result, failures included, as is.
     */
    override suspend fun loadNewsDetail(newsId: String): AppResult<NewsDetail?> {
        return fallbackRepository.loadNewsDetail(newsId)
    }

    override suspend fun loadNewsComments(newsId: String, page: Int): AppResult<List<NewsComment>> {
        return fallbackRepository.loadNewsComments(newsId, page)
    }

    /**
     * Every argument, sortType included, is forwarded unchanged, so any range rules are the
     * fallback's to enforce.
     */
    override suspend fun loadNewsCommentsPage(
        newsId: String,
        pageNum: Int,
        pageSize: Int,
        sortType: Int,
    ): AppResult<PagedResult<NewsComment>> {
        return fallbackRepository.loadNewsCommentsPage(newsId, pageNum, pageSize, sortType)
    }

    override suspend fun loadNewsReplies(
        commentId: String,
        page: Int,
        sortType: Int,
    ): AppResult<NewsRepliesResult> {
        return fallbackRepository.loadNewsReplies(commentId, page, sortType)
    }

    override suspend fun loadNewsRepliesPage(
        commentId: String,
        pageNum: Int,
        pageSize: Int,
        sortType: Int,
    ): AppResult<NewsRepliesPagedResult> {
        return fallbackRepository.loadNewsRepliesPage(commentId, pageNum, pageSize, sortType)
    }

    override suspend fun loadMyRepliedCommentsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<MyRepliedComment>> {
        return fallbackRepository.loadMyRepliedCommentsPage(pageNum, pageSize)
    }

    override suspend fun loadRepliesToMePage(pageNum: Int, pageSize: Int): AppResult<PagedResult<ReplyToMyComment>> {
        return fallbackRepository.loadRepliesToMePage(pageNum, pageSize)
    }

    override suspend fun postNewsComment(newsId: String, content: String): AppResult<String?> {
        return fallbackRepository.postNewsComment(newsId, content)
    }

    /**
     * The nullable parentId and replyToUserId are passed through as given, and null is not
     * replaced here.
     */
    override suspend fun postNewsReply(
        newsId: String,
        commentId: String,
        content: String,
        parentId: String?,
        replyToUserId: String?,
    ): AppResult<Boolean> {
        return fallbackRepository.postNewsReply(newsId, commentId, content, parentId, replyToUserId)
    }

    override suspend fun toggleCommentLike(commentId: String): AppResult<Boolean> {
        return fallbackRepository.toggleCommentLike(commentId)
    }

    override suspend fun deleteComment(commentId: String): AppResult<Boolean> {
        return fallbackRepository.deleteComment(commentId)
    }

    override suspend fun toggleNewsFavorite(newsId: String): AppResult<Boolean> {
        return fallbackRepository.toggleNewsFavorite(newsId)
    }

    override suspend fun toggleContentLike(contentId: String): AppResult<Boolean> {
        return fallbackRepository.toggleContentLike(contentId)
    }

    /**
     * The only caller of contestApiService: the page values are clamped to at least 1, and
     * eventYear is sent without any check.
     */
    override suspend fun loadTournamentsPage(
        pageNum: Int,
        pageSize: Int,
        eventYear: Int,
    ): AppResult<PagedResult<TournamentSummary>> {
        // Without a contest service, the fallback receives the unclamped page values.
        val contestApi =
            contestApiService ?: return fallbackRepository.loadTournamentsPage(pageNum, pageSize, eventYear)
        val normalizedPageNum = pageNum.coerceAtLeast(1)
        val normalizedPageSize = pageSize.coerceAtLeast(1)
        return try {
            val response = contestApi.fetchContestList(
                ContestListReq(
                    pageNum = normalizedPageNum,
                    pageSize = normalizedPageSize,
                    eventYear = eventYear,
                ),
            )
            // On 200, response.data is converted with the clamped page values as the page metadata
            // of the result.
            if (response.code == 200) {
                AppResult.Success(
                    toTournamentPagedResult(
                        pageDto = response.data,
                        pageNum = normalizedPageNum,
                        pageSize = normalizedPageSize,
                    ),
                )
            } else {
                // As in the comprehensive search, any other code becomes a business error carrying
                // the server's displayMessage.
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Every other Exception, including one raised during the tournament page conversion, is
            // reported as AppError.Network.
            AppResult.Failure(AppError.Network)
        }
    }


    /*
     * Each repository call checks the tournament id first, then either hands the call to the fallback
     * repository when no contest API service was given, or asks the API and turns its response into an
     * AppResult. A response code of 200 maps the DTO payload into domain models. Any other code
     * becomes a business error carrying the response's display message. Thrown exceptions become a
     * network error, except cancellation, which is rethrown.
     */
    override suspend fun loadTournamentStages(tournamentId: String): AppResult<List<TournamentStage>> {
        // A blank id fails before any API or fallback call, so even the fallback never sees a
        // blank id.
        if (tournamentId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_invalid_tournament_id"))
        }
        // The elvis return means the try block below only runs when an API instance exists.
        val api = contestApiService ?: return fallbackRepository.loadTournamentStages(tournamentId)
        return try {
            val response = api.fetchContestStageList(ContestStageListReq(tournamentId))
            if (response.code == 200) {
                // A null payload gives an empty list. Mapped stages with a blank id or name are
                // dropped, and distinctBy keeps the first of each id: ids "1", "", "1" yield only
                // the first "1" stage.
                val stages = (response.data ?: emptyList())
                    .map { it.toTournamentStage() }
                    .filter { it.id.isNotBlank() && it.name.isNotBlank() }
                    .distinctBy { it.id }
                AppResult.Success(stages)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine cancels normally instead of
            // getting a network failure.
            throw error
        } catch (_: Exception) {
            // The exception detail is discarded, so every thrown error looks the same to callers.
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadEventTimeline(tournamentId: String): AppResult<EventTimeline> {
        if (tournamentId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_invalid_tournament_id"))
        }
        val api = contestApiService ?: return fallbackRepository.loadEventTimeline(tournamentId)
        return try {
            val response = api.fetchEventTimeline(tournamentId)
            if (response.code == 200) {
                // A missing payload still succeeds, with a default EventTimeline() rather than a
                // failure.
                AppResult.Success(response.data?.toEventTimeline() ?: EventTimeline())
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadEventTabs(tournamentId: String): AppResult<List<EventTab>?> {
        if (tournamentId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_invalid_tournament_id"))
        }
        val api = contestApiService ?: return fallbackRepository.loadEventTabs(tournamentId)
        return try {
            val response = api.fetchEventTabs(tournamentId)
            if (response.code == 200) {
                // Unlike the other loaders, a null payload passes through as a Success holding
                // null, which the nullable list in the return type allows.
                AppResult.Success(response.data?.map { it.toEventTab() })
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadEventRegulationDetail(tournamentId: String): AppResult<EventRegulationDetail> {
        if (tournamentId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_invalid_tournament_id"))
        }
        val api = contestApiService ?: return fallbackRepository.loadEventRegulationDetail(tournamentId)
        return try {
            val response = api.fetchEventRegulationDetail(tournamentId)
            if (response.code == 200) {
                // A missing payload defaults to EventRegulationDetail(), so success never carries
                // null here.
                AppResult.Success(response.data?.toEventRegulationDetail() ?: EventRegulationDetail())
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadLeaderboard(type: LeaderboardType, year: String): AppResult<List<LeaderboardEntry>> {
        // Leaderboards always come from the fallback, whether or not an API service is set.
        return fallbackRepository.loadLeaderboard(type, year)
    }


    /*
     * Serves paged season rankings, tournament player rankings and tournament history from the remote
     * rank and contest services. When the needed service is null, it hands the call to a fallback
     * repository instead, and tournament standings always go to the fallback. Each paged loader
     * follows the same path: reject invalid input, clamp paging to at least 1, call the service, then
     * map a code-200 body through toPagedResult or turn any other code into a business error.
     * Coroutine cancellation is rethrown, and every other exception becomes a network failure.
     */

    override suspend fun loadSeasonRankingsPage(
        type: SeasonRankingType,
        season: Int,
        pageNum: Int,
        pageSize: Int,
        groupId: String,
    ): AppResult<PagedResult<SeasonRankingEntry>> {
        // The season check runs before the null-service check, so a non-positive season fails even
        // when the fallback would have answered.
        if (season <= 0) return AppResult.Failure(AppError.Biz("biz_invalid_season"))
        val api = rankApiService ?: return fallbackRepository.loadSeasonRankingsPage(
            type = type,
            season = season,
            pageNum = pageNum,
            pageSize = pageSize,
            groupId = groupId,
        )
        // Clamping happens only after the fallback branch, so the fallback gets the raw values.
        // For example, pageNum 0 reaches the fallback as 0 but the remote request as 1.
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val page = api.fetchSeasonRank(
                req = RankSeasonListReq(
                    pageNum = safePageNum,
                    pageSize = safePageSize,
                    eventYear = season,
                    eventGroupId = groupId,
                ),
            )
            // Only code 200 counts as success. The clamped page number and size are passed to
            // toPagedResult as its fallback paging values.
            if (page.code == 200) {
                val data = page.data
                AppResult.Success(
                    data.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = { item -> item.toSeasonRankingEntry() },
                    ),
                )
            } else {
                // Any non-200 code becomes a business failure carrying the response's
                // displayMessage.
                AppResult.Failure(AppError.Biz(page.displayMessage))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Standings never use either remote service, whatever is injected.
     */
    override suspend fun loadTournamentStandings(tournamentId: String): AppResult<List<StandingEntry>> = fallbackRepository.loadTournamentStandings(
        tournamentId = tournamentId,
    )

    override suspend fun loadTournamentPlayerRankingsPage(
        tournamentId: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<TournamentPlayerRanking>> {
        // A blank or whitespace-only id is rejected before any service or fallback call.
        if (tournamentId.isBlank()) return AppResult.Failure(AppError.Biz("biz_invalid_tournament_id"))
        val api = rankApiService ?: return fallbackRepository.loadTournamentPlayerRankingsPage(
            tournamentId = tournamentId,
            pageNum = pageNum,
            pageSize = pageSize,
        )
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val page = api.fetchEventRank(
                req = RankEventListReq(
                    pageNum = safePageNum,
                    pageSize = safePageSize,
                    eventCanonicalId = tournamentId,
                ),
            )
            if (page.code == 200) {
                val data = page.data
                AppResult.Success(
                    data.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = { item -> item.toTournamentPlayerRanking() },
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(page.displayMessage))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadTournamentHistoryPage(
        seriesId: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<TournamentHistoryEvent>> {
        // A blank seriesId fails with the "biz_invalid_event_level" key rather than an id-specific
        // one.
        if (seriesId.isBlank()) return AppResult.Failure(AppError.Biz("biz_invalid_event_level"))
        // This loader depends on contestApiService, not rankApiService, so the two services can be
        // present or absent independently.
        val api = contestApiService
            ?: return fallbackRepository.loadTournamentHistoryPage(seriesId = seriesId, pageNum = pageNum, pageSize = pageSize)
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val page = api.fetchContestHistoryV2(
                pageNum = safePageNum,
                pageSize = safePageSize,
                seriesId = seriesId,
            )
            if (page.code == 200) {
                val data = page.data
                // The series name comes from the outer response body, not from each entry. It
                // defaults to an empty string when data or the name is null.
                val seriesName = data?.seriesName.orEmpty()
                AppResult.Success(
                    data?.pageResult.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = { entry -> entry.toTournamentHistoryEvent().copy(seriesName = seriesName) },
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(page.displayMessage))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /*
     * Wraps the player API in repository calls for a player's profile, follow toggling, current match,
     * yearly schedule pages and stats. Each method takes the same path: it fails with a server error
     * when there is no service, sends one request, and turns a response code other than 200 into a
     * business error that carries the response's display message. On success it maps the payload into
     * a domain model, and any other exception becomes a network error. The only state is the service
     * reference, so the calls need no particular order.
     */

    override suspend fun loadPlayerProfile(playerId: String): AppResult<PlayerProfile> {
        val service = playerApiService ?: return AppResult.Failure(AppError.Server)
        return try {
            val response = service.fetchPlayerDetail(PlayerDetailReq(playerId))
            if (response.code != 200) {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            } else {
                // A 200 response with no data, or with a blank player name, still fails. It uses a
                // fixed message key instead of the server's message.
                val data = response.data
                    ?.takeIf { it.playerName.isNotBlank() }
                    ?: return AppResult.Failure(AppError.Biz("biz_player_profile_unavailable"))

                AppResult.Success(data.toPlayerProfile(fallbackPlayerId = playerId))
            }
        } catch (e: CancellationException) {
            // Cancellation is caught before the general Exception handler and rethrown. Without
            // this, a cancelled coroutine would be reported as a network failure instead of
            // ending.
            throw e
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun togglePlayerFollow(playerId: String): AppResult<Boolean> {
        val service = playerApiService ?: return AppResult.Failure(AppError.Server)
        return try {
            val response = service.toggleFollow(FollowToggleReq(playerId))
            if (response.code != 200) {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            } else {
                // A successful response without data reads as not followed, so the caller gets
                // false rather than an error.
                AppResult.Success(response.data?.followed ?: false)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadPlayerCurrentMatch(playerId: String): AppResult<MatchSummary?> {
        val service = playerApiService ?: return AppResult.Failure(AppError.Server)
        return try {
            val response = service.fetchPlayerCurrentMatch(PlayerCurrentMatchReq(playerId))
            if (response.code != 200) {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            } else {
                val data = response.data?.toMatchSummary()
                // A missing payload, or a match whose id is blank, is a success holding null. This
                // means there is no current match, which is not the same as a failure.
                AppResult.Success(data?.takeIf { it.id.isNotBlank() })
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadPlayerSchedulePage(
        playerId: String,
        year: Int,
        pageNum: Int,
        pageSize: Int,
        playerName: String,
    ): AppResult<PagedResult<PlayerScheduleMonth>> {
        val service = playerApiService ?: return AppResult.Failure(AppError.Server)
        return try {
            // Page number and size are clamped to at least 1, so pageNum 0 with pageSize -5 is
            // sent as 1 and 1. The same clamped values go to toPagedResult, which keeps the
            // result's paging in step with the request.
            val safePageNum = pageNum.coerceAtLeast(1)
            val safePageSize = pageSize.coerceAtLeast(1)
            val response = service.fetchPlayerMatchHistory(
                PlayerMatchHistoryReq(
                    pageNum = safePageNum,
                    pageSize = safePageSize,
                    playerCanonicalId = playerId,
                    year = year,
                    playerName = playerName.trim(),
                ),
            )
            if (response.code != 200) {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            } else {
                AppResult.Success(
                    response.data.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = { it.toPlayerScheduleMonth() },
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadPlayerStats(playerId: String): AppResult<PlayerGameStats> {
        val service = playerApiService ?: return AppResult.Failure(AppError.Server)
        return try {
            val response = service.fetchPlayerStat(PlayerStatReq(playerId))
            if (response.code != 200) {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            } else {
                AppResult.Success(
                    (response.data ?: PlayerGameStatResp())
                        .toPlayerGameStats(),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }


    /*
     * Loads player lists, player rank history, per-match player stat comparisons and ranking groups
     * from the remote API services, and wraps each outcome in an AppResult. Every method follows the
     * same path: it picks the service it needs and calls it. A response code of 200 maps the DTOs into
     * a Success, and any other code becomes AppError.Biz with the response's displayMessage. A thrown
     * exception becomes AppError.Network, except coroutine cancellation, which is rethrown. A missing
     * service yields AppError.Server, except in the stat comparison, which delegates to the fallback
     * repository.
     */

    override suspend fun loadPlayerList(keyword: String?, gameType: String?): AppResult<List<PlayerListItem>> {
        val api = playerApiService ?: return AppResult.Failure(AppError.Server)
        return try {
            // Blank keyword or gameType strings are sent as null, so a keyword of "  " reaches the
            // API as null.
            val response = api.fetchPlayerList(
                keyword?.takeIf { it.isNotBlank() },
                gameType?.takeIf { it.isNotBlank() },
            )
            if (response.code == 200) {
                // A 200 response with null data succeeds with an empty list rather than failing.
                AppResult.Success((response.data ?: emptyList()).map { item ->
                    item.toPlayerListItem()
                })
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (ce: CancellationException) {
            // Rethrowing keeps the caller's coroutine cancelled instead of reporting a Network
            // failure; this catch must stay ahead of the generic Exception catch, which would
            // otherwise swallow it.
            throw ce
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadPlayerRankHistory(playerId: String, eventYear: Int): AppResult<List<PlayerHistoryRankGroup>> {
        // A blank id fails with a message key before any service lookup or network call.
        if (playerId.isBlank()) return AppResult.Failure(AppError.Biz("biz_player_invalid_id"))
        val api = rankApiService ?: return AppResult.Failure(AppError.Server)
        return try {
            val response = api.fetchPlayerRankHistory(playerId, eventYear)
            if (response.code == 200) {
                AppResult.Success((response.data ?: emptyList()).map { group ->
                    group.toPlayerHistoryRankGroup()
                })
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadMatchPlayerStatComparison(matchId: String): AppResult<MatchPlayerStatComparison> {
        if (matchId.isBlank()) return AppResult.Failure(AppError.Biz("biz_match_invalid_id"))
        val api = playerApiService ?: return fallbackRepository.loadMatchPlayerStatComparison(matchId)
        return try {
            val response = api.fetchPlayerStatCompare(PlayerStatCompareReq(matchId))
            if (response.code == 200) {
                // When a 200 response carries null data, the comparison is built from a
                // PlayerStatCompareResp made from matchId alone, so success always carries a
                // comparison.
                AppResult.Success((response.data ?: PlayerStatCompareResp(matchId)).toMatchPlayerStatComparison(matchId))
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadRankingGroups(type: SeasonRankingType): AppResult<List<RankingGroup>> {
        val api = contestApiService ?: return AppResult.Failure(AppError.Server)
        return try {
            val response = api.fetchEventGroupList(type.apiValue)
            if (response.code == 200) {
                // Drop groups without id or name, keep the first group for each id
                // Other asks for every group and keeps those of no named game type.
                val groups = (response.data ?: emptyList())
                    .filter { group -> type.apiValue != null || SeasonRankingType.entries.none { it.apiValue == group.gameType } }
                    .map { group -> RankingGroup(id = group.eventGroupId, name = group.groupName) }
                    .filter { it.id.isNotBlank() && it.name.isNotBlank() }
                    .distinctBy { it.id }
                // For example, the groups (a, A), ("", B) and (a, C) reduce to (a, A) alone.
                AppResult.Success(groups)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

}
