/*
 * Converts a SearchBattleItemResp into a MatchSummary as a function object by delegating to
 * toMatchSummary.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.SearchBattleItemResp

private data object ComprehensiveMatchMapper : (SearchBattleItemResp) -> MatchSummary {
    override fun invoke(input: SearchBattleItemResp): MatchSummary = input.toMatchSummary()
}
