/*
 * Drives a paged list of highlight replay matches for an MVI screen, with an optional
 * source-platform filter. UI events enter through onEvent, which either updates state through
 * setState, hands paging to a PagedListController, or launches one-shot effects such as navigation
 * and toasts. The controller reads and replaces only the list part of state and fetches pages
 * through loadReplayPage, which maps repository pages into UI items. The platform list is fetched
 * separately on Enter, and the selected platform is read at request time, so a new selection must
 * be stored in state before the refresh that uses it.
 */
package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.launch

class HighlightReplayViewModel(
    private val repository: MatchRepository
) : MviViewModel<HighlightReplayListUiState, HighlightReplayUiEvent, HighlightReplayUiEffect>(
    initialState = HighlightReplayListUiState()
) {

    /**
     * In mergeItems, HashSet.add returns false for ids already seen, so duplicates inside one
     * incoming page are dropped too: existing [a, b] plus incoming [b, c, c] gives [a, b, c].
     */
    private val pagingController = PagedListController(
        scope = viewModelScope,
        stateProvider = { state.value.list },
        stateUpdater = { nextState -> setState { copy(list = nextState) } },
        loadPage = { sourcePlatform, pageNum, pageSize -> loadReplayPage(sourcePlatform, pageNum, pageSize) },
        requestKeyProvider = { currentSourcePlatform() },
        // Appends only the incoming items whose id is not already in the list.
        mergeItems = { existing, incoming ->
            val existingIds = existing.map { item -> item.id }.toHashSet()
            existing + incoming.filter { item -> existingIds.add(item.id) }
        }
    )

    override fun onEvent(event: HighlightReplayUiEvent) {
        when (event) {
            HighlightReplayUiEvent.Enter -> onEnter()
            HighlightReplayUiEvent.Refresh -> {
                // Refresh is refused with a toast while the initial load or a load-more runs;
                // RetryInitial below goes straight to the controller without this check.
                if (state.value.list.isInitialLoading || state.value.list.isLoadingMore) {
                    notifyLoadingInProgress()
                    return
                }
                pagingController.refresh()
            }
            HighlightReplayUiEvent.RetryInitial -> pagingController.refresh()
            HighlightReplayUiEvent.LoadMore,
            HighlightReplayUiEvent.RetryLoadMore -> pagingController.loadMore()
            HighlightReplayUiEvent.TogglePlatformFilter -> setState {
                copy(isPlatformFilterVisible = !isPlatformFilterVisible)
            }
            HighlightReplayUiEvent.DismissPlatformFilter -> setState {
                copy(isPlatformFilterVisible = false)
            }
            is HighlightReplayUiEvent.PlatformSelected -> onSelectPlatform(event.index)
            is HighlightReplayUiEvent.ItemClicked -> {
                // A blank match id yields no tracking and no navigation.
                if (event.matchId.isBlank()) return
                reportMatchVideoClick(event.matchId)
                viewModelScope.launch {
                    sendEffect(HighlightReplayUiEffect.OpenMatchDetail(event.matchId))
                }
            }

            HighlightReplayUiEvent.BackClicked -> viewModelScope.launch {
                sendEffect(HighlightReplayUiEffect.NavigateBack)
            }
        }
    }

    private fun onEnter() {
        // Platforms load concurrently with the first page, so while platforms is still empty,
        // currentSourcePlatform returns null and that page is requested unfiltered.
        viewModelScope.launch {
            loadPlatforms()
        }
        pagingController.enter()
    }

    private fun reportMatchVideoClick(matchId: String) {
        // The item is looked up by the trimmed id; if it is not in the list, the raw id is
        // reported as the canonical id and both player ids are empty.
        val normalizedMatchId = matchId.trim()
        if (normalizedMatchId.isBlank()) return
        val item = state.value.list.items.firstOrNull { it.id == normalizedMatchId }
        UmengTrack.matchVideoClick(
            matchId = normalizedMatchId,
            eventCanonicalId = item?.id ?: normalizedMatchId,
            playerAId = item?.leftPlayerId.orEmpty(),
            playerBId = item?.rightPlayerId.orEmpty(),
            sourcePage = "home"
        )
    }

    private fun onSelectPlatform(index: Int) {
        val list = state.value.list
        // Any running load blocks a platform switch: the filter closes, a toast shows, and the
        // selection stays as it was.
        if (list.isInitialLoading || list.isRefreshing || list.isLoadingMore) {
            setState { copy(isPlatformFilterVisible = false) }
            notifyLoadingInProgress()
            return
        }
        // Picking the platform that is already selected only closes the filter, without reloading.
        if (index == state.value.selectedPlatformIndex) {
            setState { copy(isPlatformFilterVisible = false) }
            return
        }
        setState {
            copy(
                selectedPlatformIndex = index,
                isPlatformFilterVisible = false
            )
        }
        // The new index is already in state here, so the controller's request key resolves to the
        // new platform.
        pagingController.refresh()
    }

    private suspend fun loadPlatforms() {
        val result = repository.loadEventPlatforms()
        if (result is AppResult.Success) {
            setState {
                copy(
                    platforms = result.value.filterNot { item -> item.name.isBlank() }
                )
            }
        }
    }

    /**
     * An index out of range, a blank code, or "ALL" in any case gives null, meaning no filter: "
     * all " trims to "all" and maps to null, while "PBA " becomes "PBA".
     */
    private fun currentSourcePlatform(): String? {
        val selectedPlatform = state.value.platforms.getOrNull(state.value.selectedPlatformIndex)
        val sourcePlatform = selectedPlatform?.code?.trim().orEmpty()
        return sourcePlatform.takeIf { it.isNotEmpty() && !it.equals("ALL", ignoreCase = true) }
    }

    private suspend fun loadReplayPage(
        sourcePlatform: String?,
        pageNum: Int,
        pageSize: Int
    ): AppResult<PagedResult<HighlightReplayUiItem>> {
        // Page metadata is copied unchanged; a failure is rebuilt with the same error because the
        // success type differs.
        return when (val result = repository.loadRecommendedReplayMatchesPage(pageNum, pageSize, sourcePlatform)) {
            is AppResult.Success -> {
                val page = result.value
                AppResult.Success(
                    PagedResult(
                        items = page.items.map { summary -> summary.toHighlightReplayUiItem() },
                        pageNum = page.pageNum,
                        pageSize = page.pageSize,
                        total = page.total,
                        hasMore = page.hasMore
                    )
                )
            }
            is AppResult.Failure -> AppResult.Failure(result.error)
        }
    }

    private fun notifyLoadingInProgress() {
        viewModelScope.launch {
            sendEffect(HighlightReplayUiEffect.ShowToast(R.string.news_highlight_replay_loading))
        }
    }

    companion object {
        /**
         * The repository defaults to the shared instance from RepositoryProvider.
         */
        fun factory(
            repository: MatchRepository = RepositoryProvider.matchRepository
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                HighlightReplayViewModel(
                    repository = repository
                )
            }
        }
    }
}
