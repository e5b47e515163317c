/*
 * Loads player lists, player rank history, per-match player stat comparisons and ranking groups
 * from the remote API services, and wraps each outcome in an AppResult. Every method follows the
 * same path: it picks the service it needs and calls it. A response code of 200 maps the DTOs into
 * a Success, and any other code becomes AppError.Biz with the response's displayMessage. A thrown
 * exception becomes AppError.Network, except coroutine cancellation, which is rethrown. A missing
 * service yields AppError.Server, except in the stat comparison, which delegates to the fallback
 * repository.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.ContestApiService
import com.brivirio.billiard.core.network.api.PlayerApiService
import com.brivirio.billiard.core.network.api.RankApiService
import com.brivirio.billiard.core.network.dto.PlayerStatCompareReq
import com.brivirio.billiard.core.network.dto.PlayerStatCompareResp
import java.util.concurrent.CancellationException

/**
 * The services are nullable, so the repository can be built without any of them;
 * fallbackRepository defaults to FakeDataRepository and is used only by
 * loadMatchPlayerStatComparison.
 */
class RealDataRepository(
    private val contestApiService: ContestApiService? = null,
    private val playerApiService: PlayerApiService? = null,
    private val rankApiService: RankApiService? = null,
    private val fallbackRepository: DataRepository = FakeDataRepository(),
) : DataRepository, MatchRepository {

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
                val groups = (response.data ?: emptyList())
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
