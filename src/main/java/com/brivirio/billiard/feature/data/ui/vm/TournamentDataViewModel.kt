package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.EventTab
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.TournamentHistoryEvent
import com.brivirio.billiard.core.data.repository.TournamentPlayerRanking
import com.brivirio.billiard.core.data.repository.TournamentSummary
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.feature.data.R
import kotlinx.coroutines.launch

/*
 * Maps tournament repository data into the tournament data screen's UI models. Server tab codes go
 * through a fixed code-to-tab table. Unknown codes are dropped, and a repeated code keeps its
 * first occurrence. Each tab carries an optional server label plus a fallback string resource.
 * preferredTab picks the Competition tab, and mapItems transforms paged items while keeping paging
 * fields and passing failures through.
 */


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
        serverTitle = name.takeIf { it.isNotBlank() },
        fallbackTitleRes = tab.titleRes(),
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

private const val TOURNAMENT_HISTORY_PAGE_SIZE = 10

/**
 * Ranking pages hold 20 rows, twice the history page size.
 */
private const val TOURNAMENT_PLAYER_RANKING_PAGE_SIZE = 20

/*
 * Drives a tournament data screen whose tabs come from the arguments or, when none were passed,
 * from the repository. UI events go to the paged list controller of the selected tab, and tabs
 * without a controller ignore list events. Each of the two controllers reads and writes its own
 * slice of the one shared UI state through setState, so selection and paging stay in a single
 * state object. Navigation and toasts leave as one-shot effects.
 */


class TournamentDataViewModel(
    private val args: TournamentDataArgs,
    private val repository: DataRepository
) : MviViewModel<
    TournamentDataUiState,
    TournamentDataUiEvent,
    TournamentDataUiEffect
>(initialStateFromArgs(args)) {

    // Both controllers are built during construction with viewModelScope and read the state
    // through lambdas, so they always see the current state rather than a copy taken at creation.
    private val playerRankingsController =
        createPlayerRankingsController()
    private val historyController =
        createHistoryController()

    override fun onEvent(event: TournamentDataUiEvent) {
        when (event) {
            TournamentDataUiEvent.Enter -> {
                // With no tabs in the arguments, the tabs load asynchronously. The
                // currentController() call below then runs while Schedule is still selected and
                // finds no controller, so the first page is entered later by replaceTabs.
                if (args.tabs.isEmpty()) {
                    viewModelScope.launch {
                        loadTabs()
                    }
                } else if (state.value.availableTabs.isEmpty()) {
                    // When tabs are already in state, a repeated Enter leaves the selection as it
                    // is.
                    replaceTabs(args.tabs)
                }

                // On the first fill from the arguments, this may enter the same controller that
                // replaceTabs just entered.
                currentController()?.enter()
            }

            is TournamentDataUiEvent.SwitchTab -> {
                switchTab(event.tab)
            }

            TournamentDataUiEvent.Refresh -> {
                currentController()?.refresh()
            }

            TournamentDataUiEvent.LoadMore -> {
                currentController()?.loadMore()
            }

            TournamentDataUiEvent.RetryInitial -> {
                currentController()?.retryInitial()
            }

            TournamentDataUiEvent.RetryLoadMore -> {
                currentController()?.retryLoadMore()
            }

            TournamentDataUiEvent.BackClicked -> {
                // onEvent is not suspending, so emitEffect launches a coroutine to call the
                // suspending sendEffect.
                emitEffect(TournamentDataUiEffect.NavigateBack)
            }

            is TournamentDataUiEvent.PlayerClicked -> {
                emitEffect(
                    TournamentDataUiEffect.OpenPlayer(
                        event.playerId
                    )
                )
            }
        }
    }

    private fun replaceTabs(tabs: List<EventTab>) {
        val availableTabs = tabs.toTabUiModels()
        // If no tab is preferred, only the list is stored. The old selection stays and no
        // controller is entered.
        val preferredTab =
            availableTabs.preferredTab() ?: return setState {
                copy(availableTabs = availableTabs)
            }
        // This is read before setState so it reflects the tabs as they were before this
        // replacement.
        val hadNoTabs = state.value.availableTabs.isEmpty()
        val previousTab = state.value.selectedTab
        // Keep the current selection when it is still offered, otherwise fall back to the preferred tab.
        val selectedTab =
            if (!hadNoTabs && availableTabs.any { it.tab == previousTab }) {
                previousTab
            } else {
                preferredTab
            }
        setState {
            copy(
                availableTabs = availableTabs,
                selectedTab = selectedTab
            )
        }
        // A controller is entered only on the first fill or when the selection moved. For example,
        // if History was selected and the new list still offers History, nothing is entered.
        if (hadNoTabs || selectedTab != previousTab) {
            controllerFor(selectedTab)?.enter()
        }
    }

    private suspend fun loadTabs() {
        when (
            val result = repository.loadEventTabs(args.tournamentId)
        ) {
            is AppResult.Success -> {
                if (!result.value.isNullOrEmpty()) {
                    replaceTabs(result.value)
                } else {
                    // An empty or null tab list shows the empty toast and then leaves the screen,
                    // in that order.
                    sendEffect(
                        TournamentDataUiEffect.ShowToast(
                            CoreUiR.string.common_empty
                        )
                    )
                    sendEffect(TournamentDataUiEffect.NavigateBack)
                }
            }

            is AppResult.Failure -> {
                // On failure the screen stays without tabs. Because args.tabs is empty, a later
                // Enter tries the load again.
                sendEffect(
                    TournamentDataUiEffect.ShowToast(
                        R.string.data_tournament_refresh_failed
                    )
                )
            }
        }
    }

    private fun switchTab(tab: TournamentDataTab) {
        // Tabs not on offer are ignored entirely.
        if (state.value.availableTabs.none { it.tab == tab }) return
        if (state.value.selectedTab != tab) {
            setState { copy(selectedTab = tab) }
        }
        // This runs even when the tab was already selected, so tapping the current tab enters its
        // controller again.
        controllerFor(tab)?.enter()
    }

    // Rankings are paged by tournamentId, 20 per page. The merge keeps the first copy of each id:
    // existing ids [1,2] plus incoming [2,3] give [1,2,3].
    private fun createPlayerRankingsController() =
        PagedListController(
            scope = viewModelScope,
            stateProvider = {
                state.value.playerRankingsState
            },
            stateUpdater = { newState ->
                setState {
                    copy(playerRankingsState = newState)
                }
            },
            loadPage = { key, page, pageSize ->
                repository.loadTournamentPlayerRankingsPage(
                    key,
                    page,
                    pageSize
                ).mapItems { it.toUiModel() }
            },
            requestKeyProvider = { args.tournamentId },
            mergeItems = { existing, incoming ->
                (existing + incoming)
                    .distinctBy { it.id }
            },
            onRefreshFailure = { _, forceRefresh ->
                if (!forceRefresh) {
                    // Only failures reported with forceRefresh false produce this toast.
                    sendEffect(
                        TournamentDataUiEffect.ShowToast(
                            R.string.data_tournament_refresh_failed
                        )
                    )
                }
            },
            defaultPageSize = TOURNAMENT_PLAYER_RANKING_PAGE_SIZE
        )

    // History is keyed by seriesId rather than tournamentId and loads 10 per page. Its merge and
    // failure handling match the rankings controller.
    private fun createHistoryController() =
        PagedListController(
            scope = viewModelScope,
            stateProvider = {
                state.value.historyState
            },
            stateUpdater = { newState ->
                setState {
                    copy(historyState = newState)
                }
            },
            loadPage = { key, page, pageSize ->
                repository.loadTournamentHistoryPage(
                    key,
                    page,
                    pageSize
                ).mapItems { it.toUiModel() }
            },
            requestKeyProvider = { args.seriesId },
            mergeItems = { existing, incoming ->
                (existing + incoming)
                    .distinctBy { it.id }
            },
            onRefreshFailure = { _, forceRefresh ->
                if (!forceRefresh) {
                    sendEffect(
                        TournamentDataUiEffect.ShowToast(
                            R.string.data_tournament_refresh_failed
                        )
                    )
                }
            },
            defaultPageSize = TOURNAMENT_HISTORY_PAGE_SIZE
        )

    // This resolves the controller from the selection at call time, so events always follow the
    // latest tab.
    private fun currentController() =
        controllerFor(state.value.selectedTab)

    private fun controllerFor(tab: TournamentDataTab) =
        when (tab) {
            TournamentDataTab.CompetitionSchedule,
            TournamentDataTab.PlayerRankings -> {
                playerRankingsController
            }

            TournamentDataTab.History -> {
                // A blank seriesId leaves History with no controller, so list events and tab
                // switches there do nothing.
                historyController.takeIf {
                    args.seriesId.isNotBlank()
                }
            }

            // These tabs have no paged list here. Only Back and player effects act while one of
            // them is selected.
            TournamentDataTab.Schedule,
            TournamentDataTab.Competition,
            TournamentDataTab.Regulation -> {
                null
            }
        }

    private fun emitEffect(
        effect: TournamentDataUiEffect
    ) {
        viewModelScope.launch {
            sendEffect(effect)
        }
    }

    companion object {
        fun factory(
            args: TournamentDataArgs,
            repository: DataRepository
        ): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    TournamentDataViewModel(
                        args,
                        repository
                    )
                }
            }

        private fun initialStateFromArgs(
            args: TournamentDataArgs
        ): TournamentDataUiState {
            // Schedule is the fallback selection when no preferred tab exists, which includes the
            // case where the arguments carried no tabs.
            val tabs = args.tabs.toTabUiModels()
            return TournamentDataUiState(
                args = args,
                availableTabs = tabs,
                selectedTab =
                    tabs.preferredTab()
                        ?: TournamentDataTab.Schedule
            )
        }
    }
}
