/*
 * Loads one page of a match's live timeline from the repository and returns the result unchanged.
 * When page 1 succeeds, it also clears the view model's pending refresh-failure toast flag.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.data.repository.PagedResult

internal class LiveTimelinePageFetcher(
    private val model: MatchDetailViewModel
) : suspend (String, Int, Int) -> AppResult<PagedResult<MatchLiveEvent>> {
    override suspend fun invoke(
        matchId: String,
        pageNum: Int,
        pageSize: Int
    ): AppResult<PagedResult<MatchLiveEvent>> {
        // Later pages and failures leave the flag as it was, so the retry handler can still read
        // it.
        val result = model.repository.loadMatchTimelinePage(
            matchId = matchId,
            pageNum = pageNum,
            pageSize = pageSize
        )
        // A successful first page means the refresh worked, so no failure toast is due.
        if (pageNum == 1 && result is AppResult.Success) {
            model.pendingLiveTimelineRefreshFailureToast = false
        }
        return result
    }
}
