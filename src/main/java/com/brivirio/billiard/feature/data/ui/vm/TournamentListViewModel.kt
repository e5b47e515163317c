/*
 * Runs a paged list of tournaments filtered by one event year. List events go to the paging base
 * class, and taps go to a tab lookup that ends in a navigation or toast effect. loadPage fetches
 * one repository page for the current eventYear and maps each summary to a list UI model. Picking
 * a different year clears the paged state and starts a new first load. Clicks and exposures are
 * sent to Umeng analytics, but only for items still present in the current list state.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.paging.PagedListViewModel
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey
import com.brivirio.billiard.feature.data.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TournamentListViewModel(
    private val repository: DataRepository,
    initialEventYear: Int = currentCalendarYear(),
) : PagedListViewModel<TournamentListItemUiModel, TournamentListUiEvent, TournamentListUiEffect>() {
    /**
     * The selected year is read by loadPage, pagingRequestKey and exposure reporting, and is
     * changed only by selectYear.
     */
    private var eventYear = initialEventYear
    /**
     * Holds the running tab lookup, so taps that arrive while it is still active start no second
     * request.
     */
    private var openTournamentJob: Job? = null

    override fun onEvent(event: TournamentListUiEvent) {
        when (event) {
            TournamentListUiEvent.Enter -> enterPagedList()
            TournamentListUiEvent.Refresh -> refreshPagedList()
            TournamentListUiEvent.LoadMore -> loadMorePagedList()
            TournamentListUiEvent.RetryInitial -> retryInitialPagedList()
            TournamentListUiEvent.RetryLoadMore -> retryLoadMorePagedList()
            is TournamentListUiEvent.TournamentClicked -> openTournamentData(event.args)
            is TournamentListUiEvent.TournamentExposed -> reportTournamentExposure(event.tournamentId, event.exposureDurationSec)
            is TournamentListUiEvent.SelectYear -> selectYear(event.year)
        }
    }

    /**
     * The selected year is the request key, so changing the year also changes the key the base
     * class sees.
     */
    override fun pagingRequestKey(): Any = eventYear

    override suspend fun loadPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<TournamentListItemUiModel>> {
        return repository.loadTournamentsPage(
            pageNum = pageNum,
            pageSize = pageSize,
            eventYear = eventYear,
        ).mapItems { it.toTournamentListItemUiModel() }
    }

    /**
     * Only refreshes after the first load produce a toast here; a failed initial load sends no
     * effect from this method.
     */
    override suspend fun onRefreshFailure(error: AppError, isInitialLoad: Boolean) {
        if (!isInitialLoad) {
            sendEffect(TournamentListUiEffect.ShowToast(R.string.data_tournament_list_refresh_failed))
        }
    }

    private fun selectYear(year: Int) {
        // Choosing the year already shown does nothing, so the list is neither reset nor reloaded.
        if (year == eventYear) return
        eventYear = year
        // The year is set before the reset and the new load, so the first request already uses it:
        // switching from 2024 to 2023 clears the list and asks for page one of 2023.
        replacePagedListState(newPagedListState())
        enterPagedList()
    }

    private fun openTournamentData(args: TournamentDataArgs) {
        // A blank id is dropped before any analytics or repository call.
        if (args.tournamentId.isBlank()) return
        // The click is reported before the in-flight check, so every tap is logged even when no
        // new lookup starts.
        reportTournamentClick(args.tournamentId)
        if (openTournamentJob?.isActive == true) return
        openTournamentJob = viewModelScope.launch {
            when (val result = repository.loadEventTabs(args.tournamentId)) {
                is AppResult.Success -> {
                    val tabs = result.value
                    // A null or empty tab list shows the common empty toast instead of navigating.
                    if (tabs.isNullOrEmpty()) {
                        sendEffect(TournamentListUiEffect.ShowToast(CoreUiR.string.common_empty))
                    } else {
                        // The fetched tabs are copied into the tapped item's args, so the data
                        // screen opens with the tabs already loaded.
                        sendEffect(
                            TournamentListUiEffect.OpenTournamentData(
                                args = args.copy(tabs = tabs),
                            ),
                        )
                    }
                }

                is AppResult.Failure -> {
                    sendEffect(TournamentListUiEffect.ShowToast(R.string.data_tournament_refresh_failed))
                }
            }
        }
    }

    private fun reportTournamentClick(tournamentId: String) {
        // The item is looked up by id in the current state; if it is no longer listed, nothing is
        // reported.
        val item = state.value
            .items
            .firstOrNull { it.id == tournamentId } ?: return
        // Blank series names and event levels are sent as null, and the source is always fixed to
        // the tournament list.
        UmengTrack.tournamentClick(
            eventCanonicalId = item.id,
            eventStatus = item.status.toUmengEventStatus(),
            seriesId = item.seriesName.takeIf { it.isNotBlank() },
            eventLevel = item.eventLevel.takeIf { it.isNotBlank() },
            sourcePage = "tournament_list",
        )
    }

    private fun reportTournamentExposure(tournamentId: String, exposureDurationSec: Int) {
        val item = state.value
            .items
            .firstOrNull { it.id == tournamentId } ?: return
        // Unlike the click event, exposure also carries the selected year as a Long and the
        // location, with a blank location sent as null.
        UmengTrack.tournamentExposure(
            eventCanonicalId = item.id,
            eventStatus = item.status.toUmengEventStatus(),
            seriesId = item.seriesName.takeIf { it.isNotBlank() },
            eventLevel = item.eventLevel.takeIf { it.isNotBlank() },
            year = eventYear.toLong(),
            city = item.location.takeIf { it.isNotBlank() },
            exposureDurationSec = exposureDurationSec,
        )
    }

    /**
     * Loaded pages are combined through mergeItemsByStableKey, keyed on each item's id.
     */
    override fun mergePageItems(
        existing: List<TournamentListItemUiModel>,
        incoming: List<TournamentListItemUiModel>,
    ): List<TournamentListItemUiModel> = mergeItemsByStableKey(
        existing = existing,
        incoming = incoming,
        keySelector = TournamentListItemUiModel::id,
    )

    companion object {
        // When no year is given, the list starts from the current calendar year.
        fun factory(
            repository: DataRepository,
            initialEventYear: Int = currentCalendarYear(),
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                TournamentListViewModel(repository, initialEventYear)
            }
        }
    }
}
