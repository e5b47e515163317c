/*
 * Helpers for the data screen state. They create ranking lists that page 20 rows at a time,
 * convert repository ranking entries into UI items with formatted win rates, and work out the
 * current year and the season years offered.
 */
@file:JvmName("DataViewModelKt")

package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.format.formatRatePercent
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.SeasonRankingEntry
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import java.util.Calendar

internal fun rankingListState(): PagedListUiState<SeasonRankingUiItem> {
    return PagedListUiState(pageSize = SEASON_RANKING_PAGE_SIZE)
}

internal fun SeasonRankingEntry.toUiItem(type: SeasonRankingType): SeasonRankingUiItem {
    return SeasonRankingUiItem(
        id = playerId.ifBlank { "${type.name}_$rank" },
        rank = rank,
        playerId = playerId,
        playerName = playerName,
        avatarUrl = avatarUrl,
        winRate = formatSeasonWinRate(winRate),
        score = score,
        clearanceCount = clearanceCount,
        tableClearCount = tableClearCount,
        bigGold = bigGold,
        smallGold = smallGold
    )
}

private const val SEASON_RANKING_PAGE_SIZE = 20
private const val EARLIEST_SUPPORTED_YEAR = 2024

fun formatSeasonWinRate(raw: String): String = formatRatePercent(raw)

fun currentCalendarYear(): Int {
    // Calendar.getInstance uses the device's default time zone and locale.
    return Calendar.getInstance().get(Calendar.YEAR)
}

fun buildAvailableYears(currentYear: Int): List<Int> {
    // The coercion keeps the list non-empty when the clock reads before 2024, so 2023 gives
    // [2023], and 2026 gives [2026, 2025, 2024].
    val oldest = EARLIEST_SUPPORTED_YEAR.coerceAtMost(currentYear)
    return (currentYear downTo oldest).toList()
}
