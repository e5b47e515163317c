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
import com.brivirio.billiard.core.network.dto.BattleScheduleGroupResp
import com.brivirio.billiard.core.network.dto.BattleScheduleV2ItemResp
import com.brivirio.billiard.core.network.dto.BattleScheduleV2PageResp
import com.brivirio.billiard.core.network.dto.BattleSupportDto
import com.brivirio.billiard.core.network.dto.BattleSupportReq
import com.brivirio.billiard.core.network.dto.MatchDetailReq
import com.brivirio.billiard.core.network.dto.MatchDetailResp
import com.brivirio.billiard.core.network.dto.MatchRecommendListReq
import com.brivirio.billiard.core.network.dto.MatchReplayRecommendPageReq
import com.brivirio.billiard.core.network.dto.MatchReservationListReq
import com.brivirio.billiard.core.network.dto.MatchReservationToggleReq
import com.brivirio.billiard.core.network.dto.MatchScheduleItemResp
import com.brivirio.billiard.core.network.dto.MatchScheduleListReq
import com.brivirio.billiard.core.network.dto.MatchTimelineItemResp
import com.brivirio.billiard.core.network.dto.MatchTimelineListReq
import com.brivirio.billiard.core.network.dto.PlayerEventBattleGroupResp
import com.brivirio.billiard.core.network.dto.PlayerEventBattleListReq
import com.brivirio.billiard.core.network.dto.SearchBattleItemResp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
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
                pageDto.toPagedResult(
                    items = items,
                    fallbackPageNum = safePageNum,
                    fallbackPageSize = safePageSize,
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
                pageDto.toPagedResult(
                    items = items,
                    fallbackPageNum = safePageNum,
                    fallbackPageSize = safePageSize,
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
        if (!request.hasValidCursor()) {
            return AppResult.Failure(AppError.Biz("biz_invalid_date_cursor"))
        }
        return try {
            val response = apiService.fetchMatchScheduleList(
                MatchScheduleListReq(
                    eventCanonicalId = tournamentId,
                    stageCanonicalId = stageId,
                    cursorDate = request.cursorDateOrNull(),
                    direction = request.directionOrNull(),
                ),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val payload = response.data
            // Mapping runs on the default dispatcher, so a long page is converted off the calling
            // dispatcher. Items with blank ids are kept here, unlike in the recommendation lists.
            val items = withContext(dispatcherProvider.default) {
                payload?.records.orEmpty().map { it.toMatchSummary("") }
            }
            // Both cursors of the payload go through normalizedCursor before reaching the page. A
            // null payload gives an empty page, with each cursor being whatever normalizedCursor
            // returns for null.
            AppResult.Success(
                DateCursorPage(
                    items = items,
                    earlierCursorDate = payload?.prevDate.normalizedCursor(),
                    laterCursorDate = payload?.nextDate.normalizedCursor(),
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
            AppResult.Success(payload.toDomain(requestedMatchId = matchId))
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
        if (event.isBlank() || ids.isEmpty() || ids.size > PLAYER_EVENT_BATTLE_ID_LIMIT) {
            return AppResult.Failure(AppError.Biz("biz_match_invalid_id"))
        }

        return try {
            // The trimmed event id and the cleaned id list are what is sent, not the raw
            // arguments. The game type is the same fixed value on every request made here.
            val response = apiService.fetchPlayerEventBattles(
                PlayerEventBattleListReq(
                    playerCanonicalIds = ids,
                    eventCanonicalId = event,
                    isStart = "2",
                ),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }

            val groups = withContext(dispatcherProvider.default) {
                // Null data becomes an empty list. Each DTO is converted by
                // toPlayerEventBattleGroup on the default dispatcher.
                response.data.orEmpty().map { it.toPlayerEventBattleGroup() }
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
        if (!request.hasValidCursor()) {
            return AppResult.Failure(AppError.Biz("biz_invalid_date_cursor"))
        }
        return try {
            val response = apiService.fetchReservationList(
                MatchReservationListReq(
                    cursorDate = request.cursorDateOrNull(),
                    direction = request.directionOrNull(),
                ),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val payload = response.data
            val items = withContext(dispatcherProvider.default) {
                payload?.records.orEmpty().map { it.toMatchSummary() }
            }
            AppResult.Success(
                DateCursorPage(
                    items = items,
                    earlierCursorDate = payload?.prevDate.normalizedCursor(),
                    laterCursorDate = payload?.nextDate.normalizedCursor(),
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
                // Each record becomes one event group in server order, every battle mapped with no
                // blank-id filtering.
                data.records.map { it.toDomain() }
            }
            // The up and down pairs are returned separately. Each of the four values passes
            // through normalizedCursor on its own, so the time and the id of a pair are normalized
            // independently.
            AppResult.Success(
                BattleScheduleV2Page(
                    groups = groups,
                    upCursorTime = data.upCursorTime.normalizedCursor(),
                    upCursorId = data.upCursorId.normalizedCursor(),
                    downCursorTime = data.downCursorTime.normalizedCursor(),
                    downCursorId = data.downCursorId.normalizedCursor(),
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
                    battleCanonicalId = matchId,
                ),
            )
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(response.displayMessage))
            }
            val pageDto = response.data
            val items = withContext(dispatcherProvider.default) {
                pageDto?.list.orEmpty().mapNotNull { it.toDomainOrNull() }
            }
            AppResult.Success(
                pageDto.toPagedResult(
                    items = items,
                    fallbackPageNum = safePageNum,
                    fallbackPageSize = safePageSize,
                ),
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

}

private const val PLAYER_EVENT_BATTLE_ID_LIMIT = 10
private const val SUPPORT_DEFAULT_PLACEHOLDER = "##default"
private const val MATCH_FINISH_LOG_TYPE = "比赛结束"
private const val ISO_DATE_PATTERN = "yyyy-MM-dd"
/**
 * Layout assumed by these offsets: "yyyy-MM-dd HH:mm", with the date at 0..10 and the time at
 * 11..16.
 */
private const val DATE_LENGTH = 10
private const val DATE_TIME_MIN_LENGTH = 16
private const val TIME_START_INDEX = 11
private const val TIME_END_INDEX = 16

private val ISO_DATE_REGEX = Regex("""\d{4}-\d{2}-\d{2}""")
private val ISO_TIME_REGEX = Regex("""(?:[01]\d|2[0-3]):[0-5]\d""")

private fun DateCursorRequest.hasValidCursor(): Boolean =
    when (this) {
        DateCursorRequest.Initial -> true
        is DateCursorRequest.Earlier -> cursorDate.isNotBlank()
        is DateCursorRequest.Later -> cursorDate.isNotBlank()
    }

private fun BattleScheduleGroupResp.toDomain(): BattleScheduleGroup =
    BattleScheduleGroup(
        eventCanonicalId,
        eventName,
        startTime,
        battleCount,
        battles.map { it.toMatchSummary() },
        eventShortName,
    )

fun BattleScheduleV2ItemResp.toMatchSummary(): MatchSummary =
    MatchSummary(
        battleCanonicalId,
        eventShortName.ifBlank { eventName },
        eventShortName.ifBlank { eventName },
        startTime.matchDateOrEmpty(),
        timeLabel.ifBlank { startTime.matchTimeOrEmpty() },
        startTime,
        stageName.ifBlank { roundName },
        playerACanonicalId,
        playerAName,
        playerAName.take(1),
        scoreA,
        playerBCanonicalId,
        playerBName,
        playerBName.take(1),
        scoreB,
        fetchingScore,
        matchStatus.toStatusText(),
        matchStatus.toDomainStatus(),
        liveUrl.joinToString(" · ") { it.liveName },
        leftAvatarUrl = playerAAvatar,
        rightAvatarUrl = playerBAvatar,
        raceFormat = ruleLabel.trim(),
        reserved = reserved,
        liveChannels = liveUrl.map { MatchLiveChannel(it.liveName, it.liveUrl, it.isFree) },
        leftEnglishName = playerAEnName.trim(),
        rightEnglishName = playerBEnName.trim(),
        hasLive = hasLive,
        hasReplay = hasReplay,
        liveStarted = liveStarted,
        timestamp = startTime.matchRelativeTimeLabel(),
        replayCoverPath = replayCoverPath,
    )

private fun DateCursorRequest.cursorDateOrNull(): String? =
    when (this) {
        DateCursorRequest.Initial -> null
        is DateCursorRequest.Earlier -> cursorDate.trim()
        is DateCursorRequest.Later -> cursorDate.trim()
    }

/**
 * Earlier maps to "up" and Later to "down". Initial sends neither a cursor nor a direction.
 */
private fun DateCursorRequest.directionOrNull(): String? =
    when (this) {
        DateCursorRequest.Initial -> null
        is DateCursorRequest.Earlier -> "up"
        is DateCursorRequest.Later -> "down"
    }

/**
 * Blank or whitespace-only cursors become null, so they are never sent as empty strings.
 */
private fun String?.normalizedCursor(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() }

fun MatchScheduleItemResp.toMatchSummary(
    date: String = startTime.matchDateOrEmpty(),
): MatchSummary =
    MatchSummary(
        battleCanonicalId,
        eventShortName.ifBlank { eventName },
        battleTitleLabel.ifBlank { eventShortName.ifBlank { eventName } },
        date,
        timeLabel.ifBlank { startTime.matchTimeOrEmpty() },
        startTime,
        stageName.ifBlank { roundName },
        playerACanonicalId,
        playerAName,
        playerAName.take(1),
        scoreA,
        playerBCanonicalId,
        playerBName,
        playerBName.take(1),
        scoreB,
        fetchingScore,
        matchStatus.toStatusText(),
        matchStatus.toDomainStatus(),
        liveUrl.joinToString(" · ") { it.bitrateName },
        leftAvatarUrl = playerAAvatar,
        rightAvatarUrl = playerBAvatar,
        raceFormat = ruleLabel.trim().ifBlank { rule.trim() },
        reserved = reserved || userBattleReservationId.isNotBlank(),
        liveChannels = liveUrl.map { MatchLiveChannel(it.bitrateName, it.liveUrl, it.isFree) },
        leftEnglishName = playerAEnName.trim(),
        rightEnglishName = playerBEnName.trim(),
        leftStrengthScore = strengthScoreA,
        rightStrengthScore = strengthScoreB,
        hasLive = hasLive,
        hasReplay = hasReplay,
        liveStarted = liveStarted,
        timestamp = startTime.matchRelativeTimeLabel(),
        replayCoverPath = replayCoverPath,
    )

/** A battle of the unified search; the same fields as a schedule item, without live channels. */
fun SearchBattleItemResp.toMatchSummary(): MatchSummary =
    MatchSummary(
        battleCanonicalId.ifBlank { battleId },
        eventShortName.ifBlank { eventName },
        eventShortName.ifBlank { eventName },
        startTime.matchDateOrEmpty(),
        timeLabel.ifBlank { startTime.matchTimeOrEmpty() },
        startTime,
        stageName.ifBlank { roundName },
        playerACanonicalId,
        playerAName,
        playerAName.take(1),
        scoreA,
        playerBCanonicalId,
        playerBName,
        playerBName.take(1),
        scoreB,
        fetchingScore,
        matchStatus.toStatusText(),
        matchStatus.toDomainStatus(),
        leftAvatarUrl = playerAAvatar,
        rightAvatarUrl = playerBAvatar,
        raceFormat = ruleLabel.trim().ifBlank { rule.trim() },
        reserved = reserved,
        leftEnglishName = playerAEnName.trim(),
        rightEnglishName = playerBEnName.trim(),
        hasLive = hasLive,
        hasReplay = hasReplay,
        liveStarted = liveStarted,
    )

/**
 * Returns the first ten characters after trimming, e.g. "2024-03-05" from "2024-03-05 19:30", or
 * "" when they are not a real calendar date.
 */
fun String.matchDateOrEmpty(): String {
    val datePart = trim().take(DATE_LENGTH)
    if (!ISO_DATE_REGEX.matches(datePart)) return ""
    // Strict parsing rejects dates like 2024-02-30 that still fit the pattern.
    val parsed = runCatching {
        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat(ISO_DATE_PATTERN, Locale.US).apply { isLenient = false }.parse(datePart)
    }.getOrNull()
    return if (parsed == null) "" else datePart
}

/**
 * Example: "2024-03-05T19:30:00" gives "19:30". The date part is not validated here, and anything
 * shorter than 16 characters gives "".
 */
fun String.matchTimeOrEmpty(): String {
    val value = trim()
    if (value.length < DATE_TIME_MIN_LENGTH) return ""
    return value.substring(TIME_START_INDEX, TIME_END_INDEX)
        .takeIf { ISO_TIME_REGEX.matches(it) }
        ?: ""
}

/**
 * Example: "2024-03-05 19:30:00" gives "03-05 19:30" unless that day is today or tomorrow, which
 * get the word labels instead. Any malformed, too short or impossible date or time yields ""
 * rather than a partial label.
 */
fun String.matchRelativeTimeLabel(): String {
    val value = trim()
    if (value.length < DATE_LENGTH) return ""
    val datePart = value.take(DATE_LENGTH)
    if (value.length < DATE_TIME_MIN_LENGTH) return ""
    // The character at index 10 is never checked, so both "2024-03-05T19:30" and "2024-03-05
    // 19:30" are accepted.
    val timePart = value.substring(TIME_START_INDEX, TIME_END_INDEX)
    if (!ISO_DATE_REGEX.matches(datePart)) return ""
    if (!ISO_TIME_REGEX.matches(timePart)) return ""
    val date = runCatching {
        SimpleDateFormat(ISO_DATE_PATTERN, Locale.US).apply { isLenient = false }.parse(datePart)
    }.getOrNull() ?: return ""
    val now = Calendar.getInstance()
    // Both days are pinned to noon so the day difference is not skewed by DST shifts.
    val today = Calendar.getInstance().apply {
        timeInMillis = now.timeInMillis
        set(Calendar.HOUR_OF_DAY, 12)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val target = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 12)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    // A past date gives a negative difference, so yesterday and earlier fall through to the
    // month-day branch just like later dates do.
    val dayDiff = ((target.timeInMillis - today.timeInMillis) / 86_400_000L).toInt()
    val dayLabel = when (dayDiff) {
        0 -> "今天"
        1 -> "明天"
        else -> datePart.substring(5, 10)
    }
    return "$dayLabel $timePart"
}

private fun MatchDetailResp.toDomain(requestedMatchId: String): MatchDetail {
    val status = matchStatus.toDomainStatus()
    val eventDisplayName = eventShortName.trim().ifBlank { eventName.trim() }
    // With no server title, this joins the event and stage with " · " and skips whichever is
    // blank.
    val title = battleTitleLabel.ifBlank {
        listOf(eventDisplayName, stageName.ifBlank { roundName })
            .filter { it.isNotBlank() }
            .joinToString(" · ")
    }
    val playerA = MatchPlayerProfile(
        playerACanonicalId,
        playerAName,
        playerAAvatar,
        playerAEnName,
        playerANationality,
        playerAFlagUrl,
        avatarLabel = playerAName.take(1),
        strengthScore = strengthScoreA,
    )
    val playerB = MatchPlayerProfile(
        playerBCanonicalId,
        playerBName,
        playerBAvatar,
        playerBEnName,
        playerBNationality,
        playerBFlagUrl,
        avatarLabel = playerBName.take(1),
        strengthScore = strengthScoreB,
    )
    // Copying the property into a local lets the null check below smart-cast it for the member
    // reads.
    val room = room
    // Joining needs all four: a room, a non-blank group id, room status 1 and the server's own
    // flag.
    val canJoinRoom = room != null && room.timGroupId.isNotBlank() && room.status == 1 && room.canJoin
    // The requested id is used when the response omits its own.
    return MatchDetail(
        battleCanonicalId.ifBlank { requestedMatchId },
        title,
        "",
        eventCanonicalId,
        eventCoverUrl.trim(),
        eventDisplayName,
        stageName.ifBlank { roundName },
        liveNo,
        startTimeLabel.ifBlank { startTime },
        timeLabel,
        startTime.trim(),
        ruleLabel.ifBlank { rule },
        updateTime,
        status == MatchStatus.Live || status == MatchStatus.InProgress,
        hasLive,
        hasReplay,
        liveStarted,
        reserved,
        replayUrl.map { it.trim() }.filter { it.isNotBlank() },
        playerA,
        playerB,
        scoreA,
        scoreB,
        fetchingScore,
        status,
        refereeName.takeIf { it.isNotBlank() },
        refereeEnName.trim(),
        refereeAvatar,
        canJoinRoom,
        room?.roomId ?: "",
        room?.timGroupId ?: "",
        liveUrl.map { MatchLiveChannel(it.bitrateName.trim(), it.liveUrl.trim(), it.isFree) },
        progressStats = toProgressStats(),
        support = support?.toDomainSupport() ?: MatchSupport(),
    )
}

private fun BattleSupportDto.toDomainSupport(): MatchSupport =
    MatchSupport(
        playerASupportCount,
        playerBSupportCount,
        playerASupportRate,
        playerBSupportRate,
        // The server sends a placeholder id when the user has not picked a side.
        supportedPlayerId?.trim()?.takeIf { it.isNotBlank() && it != SUPPORT_DEFAULT_PLACEHOLDER },
        supportEnabled,
    )

private fun MatchDetailResp.toProgressStats(): List<MatchProgressStat> =
    when (gameType.toMatchPlayerStatGameType()) {
        MatchPlayerStatGameType.ChineseNineBall -> listOf(
            MatchProgressStat(MatchProgressStatType.BigGold, daJinA, daJinB),
            MatchProgressStat(MatchProgressStatType.SmallGold, xiaoJinA, xiaoJinB),
        )
        // Unknown game types show the eight-ball counters.
        MatchPlayerStatGameType.ChineseEightBall,
        MatchPlayerStatGameType.Unknown -> listOf(
            MatchProgressStat(MatchProgressStatType.BreakAndRun, kaiqiuqingtaiA, kaiqiuqingtaiB),
            MatchProgressStat(MatchProgressStatType.RunOut, jieqingA, jieqingB),
        )
    }

private fun MatchTimelineItemResp.toDomainOrNull(): MatchLiveEvent? {
    // An entry with every text field blank carries nothing to show and is dropped.
    if (battleTimelineId.isBlank() && eventTimeText.isBlank() && logType.isBlank() && detail.isBlank()) {
        return null
    }
    // Without a server id the key becomes "logOrder:time:type:detail", so two identical entries
    // with the same order share a key.
    val eventId = battleTimelineId.ifBlank {
        listOf(logOrder.toString(), eventTimeText, logType, detail).joinToString(":")
    }
    return MatchLiveEvent(
        eventId,
        eventTimeText,
        logType,
        detail,
        logType == MATCH_FINISH_LOG_TYPE,
    )
}

private fun PlayerEventBattleGroupResp.toPlayerEventBattleGroup(): PlayerEventBattleGroup {
    val playerId = playerCanonicalId.trim()
    val eventBattles = battles.mapNotNull { it.toPlayerEventBattle() }
    // The name comes from the first battle that lists this player on either side with a non-blank
    // name. Otherwise it is "".
    val playerName = eventBattles.firstNotNullOfOrNull { battle ->
        when (playerId) {
            battle.leftPlayerId -> battle.leftPlayerName
            battle.rightPlayerId -> battle.rightPlayerName
            else -> null
        }?.takeIf { it.isNotBlank() }
    } ?: ""
    return PlayerEventBattleGroup(playerId, playerName, eventBattles)
}

private fun BattleScheduleV2ItemResp.toPlayerEventBattle(): PlayerEventBattle? {
    val battleId = battleCanonicalId.trim()
    // Battles without an id are dropped rather than shown with an empty key.
    if (battleId.isBlank()) return null
    return PlayerEventBattle(
        battleId,
        formatPlayerEventStartTime(startTime, timeLabel),
        listOf(
            eventShortName.trim().ifBlank { eventName.trim() },
            stageName.trim().ifBlank { roundName.trim() },
        ).filter { it.isNotBlank() }.joinToString(" · "),
        playerACanonicalId.trim(),
        playerAName.trim(),
        playerAAvatar.trim(),
        playerBCanonicalId.trim(),
        playerBName.trim(),
        playerBAvatar.trim(),
        scoreA,
        scoreB,
        fetchingScore,
        matchStatus.toDomainStatus(),
        statusLabel.trim(),
    )
}

/**
 * Example: start "2024-03-05 19:30:00" with label "20:00" gives "03-05 20:00". A valid label wins
 * over the start time. If neither part is usable, the trimmed raw start time is returned, possibly
 * empty. The date here is only pattern-checked, not strictly parsed.
 */
private fun formatPlayerEventStartTime(startTime: String, timeLabel: String): String {
    val value = startTime.trim()
    val datePart = value.take(DATE_LENGTH)
        .takeIf { ISO_DATE_REGEX.matches(it) }
        ?.substring(5, 10)
        ?: ""
    val labelTime = timeLabel.trim().takeIf { ISO_TIME_REGEX.matches(it) } ?: ""
    val startTimePart = value.takeIf { it.length >= DATE_TIME_MIN_LENGTH }
        ?.substring(TIME_START_INDEX, TIME_END_INDEX)
        ?.takeIf { ISO_TIME_REGEX.matches(it) }
        ?: ""
    return listOf(datePart, labelTime.ifBlank { startTimePart })
        .filter { it.isNotBlank() }
        .joinToString(" ")
        .ifBlank { value }
}

/**
 * Unknown codes count as finished, while toStatusText gives them an empty label, so the two can
 * disagree for codes outside 0..4.
 */
private fun Int.toDomainStatus(): MatchStatus =
    when (this) {
        0 -> MatchStatus.Upcoming
        1 -> MatchStatus.Live
        2 -> MatchStatus.InProgress
        3 -> MatchStatus.Replay
        4 -> MatchStatus.Finished
        else -> MatchStatus.Finished
    }

private fun Int.toStatusText(): String =
    when (this) {
        0 -> "未开始"
        1 -> "直播中"
        2 -> "进行中"
        3 -> "看回放"
        4 -> "已结束"
        else -> ""
    }
