/*
 * Routes every match query to one of two sources: a RealMatchRepository built around the match API
 * service, or the fallback repository. Each loader checks the service first and hands back the
 * chosen source's result unchanged. Only when there is no service and the fallback is not a
 * MatchRepository does it build an empty success itself.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.network.api.ContestApiService
import com.brivirio.billiard.core.network.api.MatchApiService
import com.brivirio.billiard.core.network.api.PlayerApiService
import com.brivirio.billiard.core.network.api.RankApiService
import com.brivirio.billiard.core.network.api.SearchApiService
import com.brivirio.billiard.core.network.api.UserApiService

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
        tournamentId: String?,
        stageId: String?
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
        tournamentId: String?,
        stageId: String?,
        request: DateCursorRequest?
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

    override suspend fun loadMatchesPage(request: DateCursorRequest?): AppResult<DateCursorPage<MatchSummary>> {
        val activeMatchApiService = matchApiService
        if (activeMatchApiService != null) {
            // A null request is forwarded unchanged, and the callee decides which page that means.
            return RealMatchRepository(activeMatchApiService).loadMatchesPage(request)
        }
        return (fallbackRepository as? MatchRepository)?.loadMatchesPage(request)
            ?: AppResult.Success(emptyDateCursorPage())
    }

}
