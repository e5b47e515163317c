/*
 * Wraps the player API in repository calls for a player's profile, follow toggling, current match,
 * yearly schedule pages and stats. Each method takes the same path: it fails with a server error
 * when there is no service, sends one request, and turns a response code other than 200 into a
 * business error that carries the response's display message. On success it maps the payload into
 * a domain model, and any other exception becomes a network error. The only state is the service
 * reference, so the calls need no particular order.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.PlayerApiService
import com.brivirio.billiard.core.network.dto.FollowToggleReq
import com.brivirio.billiard.core.network.dto.PlayerCurrentMatchReq
import com.brivirio.billiard.core.network.dto.PlayerDetailReq
import com.brivirio.billiard.core.network.dto.PlayerGameStatResp
import com.brivirio.billiard.core.network.dto.PlayerMatchHistoryReq
import com.brivirio.billiard.core.network.dto.PlayerStatReq
import java.util.concurrent.CancellationException

class RealDataRepository(
    // Null when no player API is available; every call then fails with a server error.
    private val playerApiService: PlayerApiService?,
) : DataRepository, MatchRepository {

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
                    playerId = playerId,
                    scheduleYear = year,
                    playerName = playerName.trim(),
                ),
            )
            if (response.code != 200) {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            } else {
                AppResult.Success(
                    response.data.toPagedResult(
                        pageNum = safePageNum,
                        pageSize = safePageSize,
                        mapper = PlayerScheduleMonthDto::toPlayerSchedule,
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

}
