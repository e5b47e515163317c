/*
 * Maps tournament repository data into the tournament data screen's UI models. Server tab codes go
 * through a fixed code-to-tab table. Unknown codes are dropped, and a repeated code keeps its
 * first occurrence. Each tab carries an optional server label plus a fallback string resource.
 * preferredTab picks the Competition tab, and mapItems transforms paged items while keeping paging
 * fields and passing failures through.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.EventTab
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.TournamentHistoryEvent
import com.brivirio.billiard.core.data.repository.TournamentPlayerRanking
import com.brivirio.billiard.core.data.repository.TournamentSummary
import com.brivirio.billiard.feature.data.R

/**
 * Arguments are positional, so their order must match the TournamentDataArgs constructor.
 */
fun TournamentSummary.toTournamentDataArgs(): TournamentDataArgs {
    return TournamentDataArgs(
        id,
        seriesId,
        isFinished,
    )
}

/**
 * Keys are EventTab codes; a code missing from this table hides its tab entirely.
 */
private val TournamentTabCodeMapping = mapOf(
    "timeline" to TournamentDataTab.Schedule,
    "match" to TournamentDataTab.Competition,
    "schedule" to TournamentDataTab.CompetitionSchedule,
    "rank" to TournamentDataTab.PlayerRankings,
    "regulation" to TournamentDataTab.Regulation,
    "history" to TournamentDataTab.History,
)

/**
 * The when is an exhaustive expression, so a new TournamentDataTab value must be given a title
 * here.
 */
private fun TournamentDataTab.titleRes(): Int = when (this) {
    TournamentDataTab.Schedule -> R.string.data_tab_schedule
    TournamentDataTab.Competition -> R.string.data_tab_competition_matches
    TournamentDataTab.CompetitionSchedule -> R.string.data_tab_competition_schedule
    TournamentDataTab.PlayerRankings -> R.string.data_tab_player_rankings
    TournamentDataTab.Regulation -> R.string.data_tab_regulation
    TournamentDataTab.History -> R.string.data_tab_history
}

/**
 * Unmapped codes vanish before deduplication; when a tab repeats, distinctBy keeps the first
 * entry's label.
 */
internal fun List<EventTab>.toTabUiModels(): List<TournamentTabUiModel> =
    mapNotNull { it.toUiModel() }.distinctBy { it.tab }

/**
 * [Schedule, Competition] gives Competition, [Schedule, History] gives Schedule, and an empty list
 * gives null.
 */
internal fun List<TournamentTabUiModel>.preferredTab(): TournamentDataTab? =
    firstOrNull { it.tab == TournamentDataTab.Competition }?.tab
        ?: firstOrNull()?.tab

private fun EventTab.toUiModel(): TournamentTabUiModel? {
    val tab = TournamentTabCodeMapping[code] ?: return null
    return TournamentTabUiModel(
        tab = tab,
        label = name.takeIf { it.isNotBlank() },
        titleRes = tab.titleRes(),
    )
}

/**
 * A player with a blank id, rank 3 and name "A" gets key "3_A", while the blank playerId is still
 * passed through unchanged.
 */
private fun TournamentPlayerRanking.toUiModel(): TournamentPlayerRankingUiModel =
    TournamentPlayerRankingUiModel(
        // Stable key; falls back to rank and name when the player has no id.
        playerId.ifBlank { "${rank}_${playerName}" },
        rank,
        playerId,
        playerName,
        score,
        prizeAmount,
        avatarUrl,
    )

/**
 * Placements are sorted ascending by rank before mapping, so rows reach the UI in rank order
 * whatever order the repository returns.
 */
private fun TournamentHistoryEvent.toUiModel(): TournamentHistoryEventUiModel =
    TournamentHistoryEventUiModel(
        id,
        year,
        eventName,
        eventShortName,
        eventLevel,
        city,
        seriesName,
        placements
            .sortedBy { it.rank }
            .map {
                TournamentHistoryPlacementUiModel(
                    rank = it.rank,
                    playerId = it.playerId,
                    playerName = it.playerName,
                    avatarUrl = it.avatarUrl,
                )
            },
    )

/**
 * Only a success is rebuilt, with every item transformed and pageNum, pageSize, total and hasMore
 * copied.
 */
internal fun <T, R> AppResult<PagedResult<T>>.mapItems(
    transform: (T) -> R,
): AppResult<PagedResult<R>> = when (this) {
    is AppResult.Success -> AppResult.Success(
        PagedResult(
            items = value.items.map(transform),
            pageNum = value.pageNum,
            pageSize = value.pageSize,
            total = value.total,
            hasMore = value.hasMore,
        ),
    )

    is AppResult.Failure -> this
}

private const val TOURNAMENT_HISTORY_PAGE_SIZE = 10

/**
 * Ranking pages hold 20 rows, twice the history page size.
 */
private const val TOURNAMENT_PLAYER_RANKING_PAGE_SIZE = 20
