/*
 * Holds the search screen's state: the typed and submitted query, history, recommendations, the
 * chosen filter and type, and one paged list per result kind, each with a page size of 10. Derived
 * getters choose the paged list that matches selectedFilter. The view can then read the count,
 * loading, error and end-of-list flags without branching on the filter itself.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.core.ui.paging.PagedListUiState

data class SearchUiState(
    val query: String = "",
    val submittedQuery: String = "",
    val histories: List<SearchHistoryUi> = emptyList(),
    val recommendedArticles: List<SearchArticleUi> = emptyList(),
    val isRecommendationsLoading: Boolean = false,
    val recommendationsError: AppError? = null,
    val selectedFilter: SearchFilter = SearchFilter.All,
    val selectedBattleType: SearchBattleType = SearchBattleType.All,
    val playerPage: PagedListUiState<SearchPlayerUi> = PagedListUiState(pageSize = 10),
    val battlePage: PagedListUiState<BilliardMatchListItemUiModel> = PagedListUiState(pageSize = 10),
    val tournamentPage: PagedListUiState<TournamentListItemUiModel> = PagedListUiState(pageSize = 10),
    val newsPage: PagedListUiState<SearchArticleUi> = PagedListUiState(pageSize = 10),
    val videoPage: PagedListUiState<SearchArticleUi> = PagedListUiState(pageSize = 10),
    val isSearchLoading: Boolean = false,
    val searchError: AppError? = null,
) : UiState {
    /**
     * Computed once when the object is built, not on each read; a query made only of spaces counts
     * as not submitted.
     */
    val hasSubmitted: Boolean = submittedQuery.isNotBlank()

    val resultCount: Long
        get() = when (selectedFilter) {
            // Sums all five totals; for example, 3 players, 2 battles, 0 tournaments, 4 news and 1
            // video give 10.
            SearchFilter.All ->
                playerPage.total + battlePage.total + tournamentPage.total +
                    newsPage.total + videoPage.total
            SearchFilter.Player -> playerPage.total
            SearchFilter.Battle -> battlePage.total
            SearchFilter.Tournament -> tournamentPage.total
            SearchFilter.News -> newsPage.total
            SearchFilter.Video -> videoPage.total
        }

    /**
     * True only after a submit, once loading has ended with no error and the count for the current
     * filter is zero; under All, every list must total zero.
     */
    val isSearchEmpty: Boolean
        get() = hasSubmitted && !isSearchLoading && searchError == null && resultCount == 0L

    val shouldShowHistoryChips: Boolean
        get() = !hasSubmitted && histories.isNotEmpty()

    val activeIsLoadingMore: Boolean
        get() = activePage().isLoadingMore

    /**
     * Under All, initial loading and initial error are hidden even though activePage returns
     * newsPage, while the load-more, end and item flags still come from newsPage.
     */
    val activeIsInitialLoading: Boolean
        get() = selectedFilter != SearchFilter.All && activePage().isInitialLoading

    val activeInitialError: AppError?
        get() = if (selectedFilter == SearchFilter.All) null else activePage().initialError

    val activeLoadMoreError: AppError?
        get() = activePage().loadMoreError

    val activeIsEndReached: Boolean
        get() = activePage().isEndReached

    val activeHasItems: Boolean
        get() = activePage().items.isNotEmpty()

    // The combined "All" view pages through the news list.
    private fun activePage(): PagedListUiState<*> = when (selectedFilter) {
        SearchFilter.All, SearchFilter.News -> newsPage
        SearchFilter.Player -> playerPage
        SearchFilter.Battle -> battlePage
        SearchFilter.Tournament -> tournamentPage
        SearchFilter.Video -> videoPage
    }
}
