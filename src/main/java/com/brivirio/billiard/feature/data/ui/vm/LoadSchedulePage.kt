/*
 * Loads one page of a player's schedule for a season and search query, then converts the loaded
 * items into month UI models through mapItems.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.PagedResult

internal suspend fun PlayerProfileViewModel.loadSchedulePage(
    key: Pair<Int, String>,
    page: Int,
    pageSize: Int
): AppResult<PagedResult<PlayerScheduleMonthUi>> {
    // The key holds the season first and the search query second.
    val (season, query) = key
    return repository
        .loadPlayerSchedulePage(playerId, season, page, pageSize, query)
        .mapItems { it.toPlayerScheduleMonthUi() }
}
