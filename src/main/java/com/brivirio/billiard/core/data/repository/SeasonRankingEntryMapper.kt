/*
 * Maps a RankSeasonItemResp into a SeasonRankingEntry as a function object by delegating to
 * toSeasonRankingEntry.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.RankSeasonItemResp

private data object SeasonRankingEntryMapper : (RankSeasonItemResp) -> SeasonRankingEntry {
    override fun invoke(input: RankSeasonItemResp): SeasonRankingEntry = input.toSeasonRankingEntry()
}
