/*
 * Supplies match lists, details, paged results and user actions to callers as AppResult values.
 * Only loadMatches, loadMatchDetail and toggleMatchReservation need an implementation. By default
 * the date-cursor pages, tournament matches and recommended pages are built from loadMatches, and
 * the other members return empty or fixed successes, or a failure. Every default that calls
 * loadMatches passes its failure on unchanged.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult

interface MatchRepository {

    suspend fun loadMatches(): AppResult<List<MatchSummary>>

    /**
     * By default the initial request wraps the whole loadMatches list in one DateCursorPage with
     * its other two values null, and Earlier or Later requests return an empty page, so no further
     * pages exist unless an implementation overrides this.
     */
    suspend fun loadMatchesPage(
        request: DateCursorRequest = DateCursorRequest.Initial,
    ): AppResult<DateCursorPage<MatchSummary>> = when (request) {
        DateCursorRequest.Initial -> when (val result = loadMatches()) {
            is AppResult.Success -> AppResult.Success(
                DateCursorPage(result.value, null, null),
            )
            is AppResult.Failure -> result
        }
        is DateCursorRequest.Earlier,
        is DateCursorRequest.Later,
        -> AppResult.Success(emptyDateCursorPage())
    }

    /**
     * The default ignores the request and returns a success with no items and every other page
     * value null.
     */
    suspend fun loadMatchesPageV2(
        request: MatchV2Request = MatchV2Request.Initial(),
    ): AppResult<BattleScheduleV2Page> =
        AppResult.Success(BattleScheduleV2Page(emptyList(), null, null, null, null))

    suspend fun loadTournamentMatchesPage(
        tournamentId: String,
        stageId: String?,
        request: DateCursorRequest = DateCursorRequest.Initial,
    ): AppResult<DateCursorPage<MatchSummary>> {
        // A blank tournament id, or a stage id that is present but blank, fails. A null stage id
        // passes this check.
        if (tournamentId.isBlank() || stageId?.isBlank() == true) {
            return AppResult.Failure(AppError.Biz("biz_invalid_tournament_stage_id"))
        }
        return when (request) {
            DateCursorRequest.Initial -> {
                // On the initial request a null stage id gives an empty page rather than a
                // failure.
                if (stageId == null) {
                    AppResult.Success(emptyDateCursorPage())
                } else {
                    when (val result = loadTournamentMatches(tournamentId, stageId)) {
                        is AppResult.Success -> AppResult.Success(
                            DateCursorPage(result.value, null, null),
                        )
                        is AppResult.Failure -> result
                    }
                }
            }
            is DateCursorRequest.Earlier,
            is DateCursorRequest.Later,
            -> AppResult.Success(emptyDateCursorPage())
        }
    }

    /**
     * The default ignores both ids and returns the full loadMatches list, so every tournament and
     * stage gets the same matches unless this is overridden.
     */
    suspend fun loadTournamentMatches(tournamentId: String, stageId: String): AppResult<List<MatchSummary>> =
        loadMatches()

    suspend fun loadRecommendedMatchesPage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MatchSummary>> = when (val result = loadMatches()) {
        is AppResult.Success -> {
            // Page and size are clamped to at least 1, so pageNum 0 is treated as page 1.
            val safePage = pageNum.coerceAtLeast(1)
            val safeSize = pageSize.coerceAtLeast(1)
            // Both bounds are capped at the list size, so a page past the end gives an empty
            // subList instead of throwing. For example, page 3 of size 10 over 25 items gives
            // start 20, end 25 and hasMore false.
            val start = ((safePage - 1) * safeSize).coerceAtMost(result.value.size)
            val end = (start + safeSize).coerceAtMost(result.value.size)
            AppResult.Success(
                PagedResult(
                    items = result.value.subList(start, end),
                    pageNum = safePage,
                    pageSize = safeSize,
                    total = result.value.size.toLong(),
                    hasMore = end < result.value.size,
                ),
            )
        }
        is AppResult.Failure -> result
    }

    suspend fun loadRecommendedReplayMatches(): AppResult<List<MatchSummary>> =
        AppResult.Success(emptyList())

    /**
     * The default ignores sourcePlatform and returns an empty page, but it still clamps the
     * numbers it reports back to at least 1.
     */
    suspend fun loadRecommendedReplayMatchesPage(
        pageNum: Int,
        pageSize: Int,
        sourcePlatform: String? = null,
    ): AppResult<PagedResult<MatchSummary>> =
        AppResult.Success(
            PagedResult(
                items = emptyList(),
                pageNum = pageNum.coerceAtLeast(1),
                pageSize = pageSize.coerceAtLeast(1),
                total = 0,
                hasMore = false,
            ),
        )

    suspend fun loadEventPlatforms(): AppResult<List<EventPlatform>> = AppResult.Success(emptyList())

    suspend fun loadMatchDetail(matchId: String): AppResult<MatchDetail>

    suspend fun loadMatchReservationsPage(
        request: DateCursorRequest = DateCursorRequest.Initial,
    ): AppResult<DateCursorPage<MatchSummary>> = AppResult.Success(emptyDateCursorPage())

    /**
     * The default returns an empty timeline page for any match, with the same clamping of page and
     * size.
     */
    suspend fun loadMatchTimelinePage(
        matchId: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MatchLiveEvent>> =
        AppResult.Success(
            emptyPagedResult(pageNum.coerceAtLeast(1), pageSize.coerceAtLeast(1)),
        )

    /**
     * The default returns true and an empty list for every match.
     */
    suspend fun loadMatchJoinAndTabs(matchId: String): AppResult<MatchJoinAndTabs> =
        AppResult.Success(MatchJoinAndTabs(true, emptyList()))

    suspend fun toggleMatchReservation(matchId: String): AppResult<Boolean>

    /**
     * Support fails with the biz_support_unavailable code unless an implementation overrides this.
     */
    suspend fun supportMatchPlayer(
        matchId: String,
        playerId: String,
    ): AppResult<MatchSupport> = AppResult.Failure(AppError.Biz("biz_support_unavailable"))

    suspend fun loadPlayerEventBattles(
        playerIds: List<String>,
        eventCanonicalId: String,
    ): AppResult<List<PlayerEventBattleGroup>> = AppResult.Success(emptyList())
}
