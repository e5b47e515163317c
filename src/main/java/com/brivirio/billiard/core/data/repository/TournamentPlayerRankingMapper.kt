/*
 * Function object that converts a RankEventItemResp into a TournamentPlayerRanking by delegating
 * to toTournamentPlayerRanking.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.RankEventItemResp

private data object TournamentPlayerRankingMapper : (RankEventItemResp) -> TournamentPlayerRanking {
    override fun invoke(input: RankEventItemResp): TournamentPlayerRanking = input.toTournamentPlayerRanking()
}
