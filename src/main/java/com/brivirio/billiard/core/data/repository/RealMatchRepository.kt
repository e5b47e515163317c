/*
 * Wraps the match and contest network APIs behind MatchRepository and turns every response into an
 * AppResult. Each call follows the same path. It first checks its input locally and returns
 * AppError.Biz without touching the network. It then calls the API, treats any code other than
 * SUCCESS_CODE as a Biz failure carrying the server's displayMessage, and maps the DTOs to domain
 * models. Thrown exceptions become AppError.Network, but cancellation is rethrown. Schedule and
 * reservation lists page by date cursor, recommendation and timeline lists page by number through
 * toPagedResult, and the V2 schedule pages by time-and-id cursors. No state is kept between calls.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.DefaultDispatcherProvider
import com.brivirio.billiard.core.common.DispatcherProvider
import com.brivirio.billiard.core.network.api.ContestApiService
import com.brivirio.billiard.core.network.api.MatchApiService
import com.brivirio.billiard.core.network.dto.BattleScheduleV2PageResp
import com.brivirio.billiard.core.network.dto.BattleSupportReq
import com.brivirio.billiard.core.network.dto.MatchDetailReq
import com.brivirio.billiard.core.network.dto.MatchRecommendListReq
import com.brivirio.billiard.core.network.dto.MatchReplayRecommendPageReq
import com.brivirio.billiard.core.network.dto.MatchReservationListReq
import com.brivirio.billiard.core.network.dto.MatchReservationToggleReq
import com.brivirio.billiard.core.network.dto.MatchScheduleListReq
import com.brivirio.billiard.core.network.dto.MatchTimelineListReq
import com.brivirio.billiard.core.network.dto.PlayerEventBattleListReq
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * No field is reassigned after construction, so every result depends only on the injected services
 * and the arguments. dispatcherProvider.default is where list mapping runs in the methods that
 * wrap it in withContext.
 */
class RealMatchRepository(
    private val apiService: MatchApiService,
    private val contestApiService: ContestApiService? = null,
    private val fallbackRepository: MatchRepository = FakeMatchRepository(),
    private val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider,
) : MatchRepository {

    private companion object {
        /**
         * Compared with each response's code. Any other value, including other 2xx codes, yields
         * AppError.Biz with the response's displayMessage, and the payload is then never read.
         */
        const val SUCCESS_CODE = 200
    }

    /**
     * Always asks for the first schedule page (DateCursorRequest.Initial) with no tournament or
     * stage filter. It keeps only the items and discards the page's cursors. A failure is returned
     * unchanged.
     */
    override suspend fun loadMatches(): AppResult<List<MatchSummary>> =
        when (val result = loadMatchesPage(DateCursorRequest.Initial)) {
            is AppResult.Success -> AppResult.Success(result.value.items)
            is AppResult.Failure -> result
        }

    override suspend fun loadTournamentMatches(
        tournamentId: String,
        stageId: String,
    ): AppResult<List<MatchSummary>> {
        // Both ids must be non-blank here, while loadTournamentMatchesPage also accepts a null
        // stage. For example, stageId " " fails with no network call.
        if (tournamentId.isBlank() || stageId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_invalid_tournament_stage_id"))
        }
        return when (
            val result = loadMatchesPageInternal(
                request = DateCursorRequest.Initial,
                tournamentId = tournamentId,
                stageId = stageId,
            )
        ) {
            is AppResult.Success -> AppResult.Success(result.value.items)
            is AppResult.Failure -> result
        }
    }

    override suspend fun loadMatchesPage(
        request: DateCursorRequest,
    ): AppResult<DateCursorPage<MatchSummary>> =
        loadMatchesPageInternal(
            request = request,
            tournamentId = null,
            stageId = null,
        )

    override suspend fun loadRecommendedMatchesPage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MatchSummary>> {
        return try {
            // Non-positive inputs are clamped before the request, and the clamped values are
            // reused for toPagedResult. So pageNum 0 and pageSize -5 are sent as 1 and 1.
            val safePageNum = pageNum.coerceAtLeast(1)
            val safePageSize = pageSize.coerceAtLeast(1)
            val response = apiService.fetchMatchRecommendList(
                MatchRecommendListReq(pageNum = safePageNum, pageSize = safePageSize),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val pageDto = response.data
            // A null page or a null list becomes an empty list. Entries whose mapped id is blank
            // are dropped after mapping, so fewer items can be returned than the server sent,
            // while toPagedResult still receives the server's page DTO.
            val items = pageDto?.list.orEmpty()
                .map { it.toMatchSummary("") }
                .filter { it.id.isNotBlank() }
            AppResult.Success(
                toPagedResult(
                    pageDto = pageDto,
                    items = items,
                    requestPageNum = safePageNum,
                    requestPageSize = safePageSize,
                ),
            )
        } catch (throwable: CancellationException) {
            // CancellationException is caught first and rethrown so coroutine cancellation keeps
            // propagating. Without this, the broader Exception clause below would turn a cancelled
            // call into AppError.Network. The same pair of clauses appears in every method.
            throw throwable
        } catch (exception: Exception) {
            // Any other exception thrown inside the try, whether from the API call or from
            // mapping, is reported as AppError.Network, and the exception itself is not kept.
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Unpaged variant: response.data is the list itself, and null becomes an empty list. It
     * applies the same blank-id filtering as the paged recommendation call.
     */
    override suspend fun loadRecommendedReplayMatches(): AppResult<List<MatchSummary>> {
        return try {
            val response = apiService.fetchMatchRecommendReplayList()
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            AppResult.Success(
                response.data.orEmpty()
                    .map { it.toMatchSummary("") }
                    .filter { it.id.isNotBlank() },
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadRecommendedReplayMatchesPage(
        pageNum: Int,
        pageSize: Int,
        sourcePlatform: String?,
    ): AppResult<PagedResult<MatchSummary>> {
        return try {
            val safePageNum = pageNum.coerceAtLeast(1)
            val safePageSize = pageSize.coerceAtLeast(1)
            // A null, empty or whitespace-only platform is sent as null rather than as a string. A
            // value such as " web " is sent trimmed as "web".
            val platform = sourcePlatform?.trim()?.takeIf { it.isNotEmpty() }
            val response = apiService.fetchMatchRecommendReplayPage(
                MatchReplayRecommendPageReq(
                    pageNum = safePageNum,
                    pageSize = safePageSize,
                    sourcePlatform = platform,
                ),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val pageDto = response.data
            // Same null-to-empty handling and blank-id filtering as loadRecommendedMatchesPage,
            // applied to the replay page.
            val items = pageDto?.list.orEmpty()
                .map { it.toMatchSummary("") }
                .filter { it.id.isNotBlank() }
            AppResult.Success(
                toPagedResult(
                    pageDto = pageDto,
                    items = items,
                    requestPageNum = safePageNum,
                    requestPageSize = safePageSize,
                ),
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadTournamentMatchesPage(
        tournamentId: String,
        stageId: String?,
        request: DateCursorRequest,
    ): AppResult<DateCursorPage<MatchSummary>> {
        // A null stageId passes and is forwarded as null. Only a blank tournament id, or a stage
        // id that is present but blank, fails.
        if (tournamentId.isBlank() || (stageId != null && stageId.isBlank())) {
            return AppResult.Failure(AppError.Biz("biz_invalid_tournament_stage_id"))
        }
        return loadMatchesPageInternal(
            request = request,
            tournamentId = tournamentId,
            stageId = stageId,
        )
    }

    /**
     * Shared by loadMatches, loadTournamentMatches, loadMatchesPage and loadTournamentMatchesPage.
     * tournamentId and stageId are forwarded unchanged, and both are null for the unfiltered list.
     */
    private suspend fun loadMatchesPageInternal(
        request: DateCursorRequest,
        tournamentId: String?,
        stageId: String?,
    ): AppResult<DateCursorPage<MatchSummary>> {
        // The cursor is checked before any network call, and an invalid one yields
        // biz_invalid_date_cursor. cursorDateOrNull and directionOrNull then build the request
        // fields from the same request.
        if (!hasValidCursor(request)) {
            return AppResult.Failure(AppError.Biz("biz_invalid_date_cursor"))
        }
        return try {
            val response = apiService.fetchMatchScheduleList(
                MatchScheduleListReq(
                    tournamentId = tournamentId,
                    stageId = stageId,
                    cursorDate = cursorDateOrNull(request),
                    direction = directionOrNull(request),
                ),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val payload = response.data
            // Mapping runs on the default dispatcher, so a long page is converted off the calling
            // dispatcher. Items with blank ids are kept here, unlike in the recommendation lists.
            val items = withContext(dispatcherProvider.default) {
                payload?.items.orEmpty().map { it.toMatchSummary("") }
            }
            // Both cursors of the payload go through normalizedCursor before reaching the page. A
            // null payload gives an empty page, with each cursor being whatever normalizedCursor
            // returns for null.
            AppResult.Success(
                DateCursorPage(
                    items = items,
                    nextDate = normalizedCursor(payload?.nextDate),
                    prevDate = normalizedCursor(payload?.prevDate),
                ),
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadMatchDetail(matchId: String): AppResult<MatchDetail> {
        if (matchId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_match_invalid_id"))
        }
        return try {
            val response = apiService.fetchMatchDetail(MatchDetailReq(matchId))
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val payload = response.data ?: return AppResult.Failure(AppError.Biz("biz_match_not_found"))
            AppResult.Success(payload.toDomain(fallbackMatchId = matchId))
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadMatchJoinAndTabs(matchId: String): AppResult<MatchJoinAndTabs> {
        if (matchId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_match_invalid_id"))
        }
        return try {
            val response = apiService.fetchMatchJoinAndTabs(matchId)
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val payload = response.data
            // Here a missing payload is AppError.Server, unlike in loadMatchDetail. Each tab is
            // copied into a MatchTabStatus with its code and name, in server order.
            if (payload == null) {
                AppResult.Failure(AppError.Server)
            } else {
                AppResult.Success(
                    MatchJoinAndTabs(
                        canJoin = payload.canJoin,
                        tabs = payload.tabs.map { tab -> MatchTabStatus(code = tab.code, name = tab.name) },
                    ),
                )
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadPlayerEventBattles(
        playerIds: List<String>,
        eventCanonicalId: String,
    ): AppResult<List<PlayerEventBattleGroup>> {
        val event = eventCanonicalId.trim()
        // Ids are trimmed, blanks are dropped and duplicates removed before the size check. So
        // ["a", " a ", ""] becomes ["a"] and counts as one. More than ten distinct ids, or a blank
        // event, fails with biz_match_invalid_id before any request.
        val ids = playerIds.map(String::trim).filter(String::isNotBlank).distinct()
        if (event.isBlank() || ids.isEmpty() || ids.size > 10) {
            return AppResult.Failure(AppError.Biz("biz_match_invalid_id"))
        }

        return try {
            // The trimmed event id and the cleaned id list are what is sent, not the raw
            // arguments. The game type is the same fixed value on every request made here.
            val response = apiService.fetchPlayerEventBattles(
                PlayerEventBattleListReq(
                    playerIds = ids,
                    eventCanonicalId = event,
                    gameType = "2",
                ),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }

            val groups = withContext(dispatcherProvider.default) {
                // Null data becomes an empty list. Each DTO is converted by
                // toPlayerEventBattleGroup on the default dispatcher.
                response.data.orEmpty().map(::toPlayerEventBattleGroup)
            }
            AppResult.Success(groups)
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun toggleMatchReservation(matchId: String): AppResult<Boolean> {
        if (matchId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_match_invalid_id"))
        }
        return try {
            val response = apiService.toggleReservation(MatchReservationToggleReq(matchId))
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            // The Boolean returned is the reserved value from the server's response, not derived
            // from any local state. A null data object, or a null reserved value, yields
            // AppError.Server.
            val reserved = response.data?.reserved
                ?: return AppResult.Failure(AppError.Server)
            AppResult.Success(reserved)
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun supportMatchPlayer(
        matchId: String,
        playerId: String,
    ): AppResult<MatchSupport> {
        if (matchId.isBlank() || playerId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_match_invalid_id"))
        }
        return try {
            val response = apiService.supportBattlePlayer(BattleSupportReq(matchId, playerId))
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val data = response.data ?: return AppResult.Failure(AppError.Server)
            AppResult.Success(data.toDomainSupport())
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Uses the same cursor check, default-dispatcher mapping and cursor normalization as
     * loadMatchesPageInternal, but against the reservation list endpoint, which takes no
     * tournament or stage filter.
     */
    override suspend fun loadMatchReservationsPage(
        request: DateCursorRequest,
    ): AppResult<DateCursorPage<MatchSummary>> {
        if (!hasValidCursor(request)) {
            return AppResult.Failure(AppError.Biz("biz_invalid_date_cursor"))
        }
        return try {
            val response = apiService.fetchReservationList(
                MatchReservationListReq(
                    cursorDate = cursorDateOrNull(request),
                    direction = directionOrNull(request),
                ),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val payload = response.data
            val items = withContext(dispatcherProvider.default) {
                payload?.items.orEmpty().map { it.toMatchSummary("") }
            }
            AppResult.Success(
                DateCursorPage(
                    items = items,
                    nextDate = normalizedCursor(payload?.nextDate),
                    prevDate = normalizedCursor(payload?.prevDate),
                ),
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadEventPlatforms(): AppResult<List<EventPlatform>> {
        // Without a contest API the platforms come from the fallback repository.
        val contestApi = contestApiService ?: return fallbackRepository.loadEventPlatforms()
        return try {
            // Each platform keeps its name and code in server order. Null data yields an empty
            // list rather than a failure.
            val response = contestApi.fetchEventPlatformList()
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            AppResult.Success(
                response.data.orEmpty().map { item ->
                    EventPlatform(name = item.name, code = item.code)
                },
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadMatchesPageV2(
        request: MatchV2Request,
    ): AppResult<BattleScheduleV2Page> {
        // Each request variant is flattened into V2Params. Initial carries only the filters,
        // Earlier adds its cursor with direction "up", and Later adds its cursor with direction
        // "down". Because this when is used as an expression without an else branch, it must stay
        // exhaustive, so a new variant has to be handled here.
        val params = when (request) {
            is MatchV2Request.Initial -> V2Params(
                hasLive = request.hasLive,
                hasReplay = request.hasReplay,
                sourcePlatform = request.sourcePlatform,
                eventCanonicalId = request.eventCanonicalId,
                stageCanonicalId = request.stageCanonicalId,
            )
            is MatchV2Request.Earlier -> V2Params(
                hasLive = request.hasLive,
                hasReplay = request.hasReplay,
                sourcePlatform = request.sourcePlatform,
                eventCanonicalId = request.eventCanonicalId,
                stageCanonicalId = request.stageCanonicalId,
                cursorTime = request.cursorTime,
                cursorId = request.cursorId,
                direction = "up",
            )
            is MatchV2Request.Later -> V2Params(
                hasLive = request.hasLive,
                hasReplay = request.hasReplay,
                sourcePlatform = request.sourcePlatform,
                eventCanonicalId = request.eventCanonicalId,
                stageCanonicalId = request.stageCanonicalId,
                cursorTime = request.cursorTime,
                cursorId = request.cursorId,
                direction = "down",
            )
        }
        return try {
            val response = apiService.fetchMatchScheduleV2(
                eventCanonicalId = params.eventCanonicalId?.takeIf(String::isNotBlank),
                stageCanonicalId = params.stageCanonicalId?.takeIf(String::isNotBlank),
                hasLive = params.hasLive,
                hasReplay = params.hasReplay,
                sourcePlatform = params.sourcePlatform?.takeIf(String::isNotBlank),
                cursorTime = params.cursorTime,
                cursorId = params.cursorId,
                direction = params.direction,
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            // A null payload is replaced by a default-constructed response, so grouping still runs
            // and the call succeeds instead of failing.
            val data = response.data ?: BattleScheduleV2PageResp()
            val groups = withContext(dispatcherProvider.default) {
                // Each range entry becomes one group in server order. A null scheduledDate becomes
                // an empty string, and every battle is mapped with no blank-id filtering.
                data.range.map { item ->
                    BattleScheduleV2Group(
                        scheduledDate = item.scheduledDate.orEmpty(),
                        battles = item.battles.map { it.toMatchSummary("") },
                    )
                }
            }
            // The up and down pairs are returned separately. Each of the four values passes
            // through normalizedCursor on its own, so the time and the id of a pair are normalized
            // independently.
            AppResult.Success(
                BattleScheduleV2Page(
                    groups = groups,
                    upCursorTime = normalizedCursor(data.upCursorTime),
                    upCursorId = normalizedCursor(data.upCursorId),
                    downCursorTime = normalizedCursor(data.downCursorTime),
                    downCursorId = normalizedCursor(data.downCursorId),
                ),
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadMatchTimelinePage(
        matchId: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MatchLiveEvent>> {
        // Here the id check and the clamping happen before the try, and the clamped values are
        // used both in the request and in toPagedResult. Events are converted with
        // toMatchLiveEvent on the default dispatcher, and a null page or list gives an empty item
        // list.
        if (matchId.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_match_invalid_id"))
        }
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val response = apiService.fetchMatchTimeline(
                MatchTimelineListReq(
                    pageNum = safePageNum,
                    pageSize = safePageSize,
                    matchId = matchId,
                ),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val pageDto = response.data
            val items = withContext(dispatcherProvider.default) {
                pageDto?.list.orEmpty().map { it.toMatchLiveEvent() }
            }
            AppResult.Success(
                toPagedResult(
                    pageDto = pageDto,
                    items = items,
                    requestPageNum = safePageNum,
                    requestPageSize = safePageSize,
                ),
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

}
