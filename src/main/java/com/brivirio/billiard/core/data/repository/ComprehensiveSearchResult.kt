/*
 * Combines paged search results for several content kinds; only videos and battles have defaults,
 * and each default is an empty PagedResult.
 */
package com.brivirio.billiard.core.data.repository

data class ComprehensiveSearchResult(
    val players: PagedResult<SearchPlayerSummary>,
    val tournaments: PagedResult<TournamentSummary>,
    val news: PagedResult<NewsSummary>,
    val videos: PagedResult<NewsSummary> = PagedResult(emptyList(), 1, 10, 0, false),
    val battles: PagedResult<MatchSummary> = PagedResult(emptyList(), 1, 10, 0, false)
)
