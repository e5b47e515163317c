/*
 * Function object that converts a SearchBattleItemResp into a MatchSummary by delegating to
 * toMatchSummary.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.SearchBattleItemResp

private data object MatchSummaryMapper : (SearchBattleItemResp) -> MatchSummary {
    override fun invoke(input: SearchBattleItemResp): MatchSummary = input.toMatchSummary()
}
