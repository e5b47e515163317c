/*
 * Each repository call checks the tournament id first, then either hands the call to the fallback
 * repository when no contest API service was given, or asks the API and turns its response into an
 * AppResult. A response code of 200 maps the DTO payload into domain models. Any other code
 * becomes a business error carrying the response's display message. Thrown exceptions become a
 * network error, except cancellation, which is rethrown.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.ContestApiService
import com.brivirio.billiard.core.network.dto.ContestStageListReq
import java.util.concurrent.CancellationException

// Loads tournament stages, event timelines, event tabs, event regulations and leaderboards
// from the contest API, and falls back to the other repository when no API is set.
class RealDataRepository(
    private val contestApiService: ContestApiService?,
    private val fallbackRepository: DataRepository,
) : DataRepository, MatchRepository {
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

}
