/*
 * Searches player dynamics by query for one page, then converts each result into a news UI model
 * through mapItems.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.PagedResult

internal suspend fun PlayerProfileViewModel.searchNewsPage(
    query: String,
    page: Int,
    pageSize: Int
): AppResult<PagedResult<PlayerNewsUi>> {
    return repository.searchPlayerDynamics(query, page, pageSize).mapItems { it.toPlayerNewsUi() }
}
