/*
 * Drives a tournament data screen whose tabs come from the arguments or, when none were passed,
 * from the repository. UI events go to the paged list controller of the selected tab, and tabs
 * without a controller ignore list events. Each of the two controllers reads and writes its own
 * slice of the one shared UI state through setState, so selection and paging stay in a single
 * state object. Navigation and toasts leave as one-shot effects.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.EventTab
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.feature.data.R
import kotlinx.coroutines.launch
import com.brivirio.billiard.core.ui.R as CoreUiR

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
            readState = {
                state.value.playerRankingsState
            },
            writeState = { newState ->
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
            keyOf = { args.tournamentId },
            mergeItems = { existing, incoming ->
                (existing + incoming)
                    .distinctBy { it.id }
            },
            onLoadFailure = { _, forceRefresh ->
                if (!forceRefresh) {
                    // Only failures reported with forceRefresh false produce this toast.
                    sendEffect(
                        TournamentDataUiEffect.ShowToast(
                            R.string.data_tournament_refresh_failed
                        )
                    )
                }
            },
            pageSize = 20
        )

    // History is keyed by seriesId rather than tournamentId and loads 10 per page. Its merge and
    // failure handling match the rankings controller.
    private fun createHistoryController() =
        PagedListController(
            scope = viewModelScope,
            readState = {
                state.value.historyState
            },
            writeState = { newState ->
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
            keyOf = { args.seriesId },
            mergeItems = { existing, incoming ->
                (existing + incoming)
                    .distinctBy { it.id }
            },
            onLoadFailure = { _, forceRefresh ->
                if (!forceRefresh) {
                    sendEffect(
                        TournamentDataUiEffect.ShowToast(
                            R.string.data_tournament_refresh_failed
                        )
                    )
                }
            },
            pageSize = 10
        )

    // This resolves the controller from the selection at call time, so events always follow the
    // latest tab.
    private fun currentController() =
        controllerFor(state.value.selectedTab)

    private fun controllerFor(tab: TournamentDataTab) =
        when (tab) {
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
            TournamentDataTab.CompetitionSchedule,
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
