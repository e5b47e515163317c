/*
 * Decides whether a match detail screen may open. Both public checks reject a blank id and then
 * load the match detail. A detail with a live stream is admitted at once; otherwise the player
 * stat comparison is loaded, and an empty player list gives Unavailable. checkWithJoinAndTabs
 * first loads join/tabs data and stops with Unavailable when canJoin is false. Repository failures
 * pass through as Failure carrying their error.
 */
package com.brivirio.billiard.feature.match.domain

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchRepository
import javax.inject.Inject

/**
 * 比赛详情页准入检查。
 *
 * 有直播直接准入；否则球员数据对比为空时不进详情。
 */
class MatchDetailAdmissionChecker @Inject constructor(
    private val matchRepository: MatchRepository,
    private val dataRepository: DataRepository,
) {
    /**
     * 先校验 join/tabs 的 canJoin，再按详情判定准入。
     */
    suspend fun checkWithJoinAndTabs(
        matchId: String,
        hasLive: Boolean? = null,
    ): MatchDetailAdmissionResult {
        if (matchId.isBlank()) {
            return MatchDetailAdmissionResult.Failure(AppError.Biz(message = "biz_match_invalid_id"))
        }
        // The join/tabs load must succeed with canJoin true before the detail is loaded; its value
        // is not used past that check.
        when (val joinResult = matchRepository.loadMatchJoinAndTabs(matchId)) {
            is AppResult.Failure -> return MatchDetailAdmissionResult.Failure(joinResult.error)
            is AppResult.Success -> {
                if (!joinResult.value.canJoin) {
                    return MatchDetailAdmissionResult.Unavailable
                }
            }
        }
        return when (val detailResult = matchRepository.loadMatchDetail(matchId)) {
            is AppResult.Failure -> MatchDetailAdmissionResult.Failure(detailResult.error)
            is AppResult.Success -> resolveByDetail(matchId, detailResult.value)
        }
    }

    suspend fun check(matchId: String, hasLive: Boolean? = null): MatchDetailAdmissionResult {
        if (matchId.isBlank()) {
            return MatchDetailAdmissionResult.Failure(AppError.Biz(message = "biz_match_invalid_id"))
        }
        return when (val detailResult = matchRepository.loadMatchDetail(matchId)) {
            is AppResult.Failure -> MatchDetailAdmissionResult.Failure(detailResult.error)
            is AppResult.Success -> resolveByDetail(matchId, detailResult.value)
        }
    }

    private suspend fun resolveByDetail(
        matchId: String,
        detail: MatchDetail,
    ): MatchDetailAdmissionResult {
        // Live matches skip the comparison load, so their payload carries a null comparison.
        if (detail.hasLive) {
            return MatchDetailAdmissionResult.Admitted(MatchDetailAdmissionPayload(matchId, detail, null))
        }
        // The comparison is loaded by the detail's own id, falling back to the requested id when
        // that is blank. For example, a request for "m1" whose detail id is blank loads "m1", and
        // the payload keeps the requested id either way.
        return checkComparison(detail.id.ifBlank { matchId }, matchId, detail)
    }

    /**
     * matchId is the id used for the comparison lookup, while requestedMatchId is the id the
     * admitted payload records.
     */
    private suspend fun checkComparison(
        matchId: String,
        requestedMatchId: String = matchId,
        detail: MatchDetail,
    ): MatchDetailAdmissionResult {
        return when (val comparisonResult = dataRepository.loadMatchPlayerStatComparison(matchId)) {
            is AppResult.Failure -> MatchDetailAdmissionResult.Failure(comparisonResult.error)
            is AppResult.Success -> {
                if (comparisonResult.value.players.isEmpty()) {
                    MatchDetailAdmissionResult.Unavailable
                } else {
                    MatchDetailAdmissionResult.Admitted(
                        MatchDetailAdmissionPayload(
                            requestedMatchId = requestedMatchId,
                            detail = detail,
                            comparison = comparisonResult.value,
                        )
                    )
                }
            }
        }
    }
}
