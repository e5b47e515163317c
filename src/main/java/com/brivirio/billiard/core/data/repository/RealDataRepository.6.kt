/*
 * Serves paged season rankings, tournament player rankings and tournament history from the remote
 * rank and contest services. When the needed service is null, it hands the call to a fallback
 * repository instead, and tournament standings always go to the fallback. Each paged loader
 * follows the same path: reject invalid input, clamp paging to at least 1, call the service, then
 * map a code-200 body through toPagedResult or turn any other code into a business error.
 * Coroutine cancellation is rethrown, and every other exception becomes a network failure.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.ContestApiService
import com.brivirio.billiard.core.network.api.RankApiService
import com.brivirio.billiard.core.network.dto.RankEventListReq
import com.brivirio.billiard.core.network.dto.RankSeasonListReq
import java.util.concurrent.CancellationException

@Suppress("TooManyFunctions")
class RealDataRepository(
    private val contestApiService: ContestApiService?,
    private val rankApiService: RankApiService?,
    private val fallbackRepository: DataRepository,
) : DataRepository, MatchRepository {

    override suspend fun loadSeasonRankingsPage(
        type: SeasonRankingType,
        season: Int,
        pageNum: Int,
        pageSize: Int,
        groupId: String?,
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
                request = RankSeasonListReq(
                    pageNum = safePageNum,
                    pageSize = safePageSize,
                    season = season,
                    groupId = groupId,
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
                request = RankEventListReq(
                    pageNum = safePageNum,
                    pageSize = safePageSize,
                    tournamentId = tournamentId,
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
}
