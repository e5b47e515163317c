/*
 * Drives the search screen as an MVI view model. Events arrive at onEvent and change a single
 * SearchUiState, while one-off actions such as navigation, toasts, dialogs and vibration go out as
 * effects. A submitted keyword first fetches one combined result whose five slices seed five
 * paging controllers. Picking a category filter then reloads that category's first page once per
 * search, and load-more and retry requests go to the controller for the current filter. Each
 * controller reads and writes its own page field of the shared state and keys its requests on the
 * submitted query, plus the battle type for matches. Search history, recommended articles and
 * optimistic match reservations are handled alongside.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.analytics.UmengStatusValues
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.data.repository.NewsSummary
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.repository.SearchPlayerSummary
import com.brivirio.billiard.core.data.repository.TournamentSummary
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import com.brivirio.billiard.core.ui.media.resolveNewsCoverImages
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.analytics.reportLiveClick
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchClick
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchExposure
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchReserveSuccess
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchVideoClick
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 搜索页 ViewModel，负责推荐资讯、搜索结果、筛选及五类结果分页。
 */
internal class SearchViewModel(
    private val repository: DataRepository,
    private val storage: StorageService?,
    private val matchRepository: MatchRepository = RepositoryProvider.matchRepository,
) : MviViewModel<SearchUiState, SearchUiEvent, SearchUiEffect>(
    SearchUiState(histories = readHistories(storage)),
) {
    /**
     * Each controller owns one page field of the state through its provider and updater lambdas,
     * so a load in one controller never touches another controller's items.
     */
    private val playerPagingController = createPlayerPagingController()
    private val battlePagingController = createBattlePagingController()
    private val tournamentPagingController = createTournamentPagingController()
    private val newsPagingController = createNewsPagingController()
    private val videoPagingController = createVideoPagingController()

    /**
     * Holds match ids with a reservation request in flight. A second tap on the same match is
     * ignored until its request ends, while other matches can still be toggled.
     */
    private val pendingReservationIds = mutableSetOf<String>()
    /**
     * Holds the match waiting on the subscribe hint dialog. While it is set, every reservation tap
     * is ignored, whatever the match.
     */
    private var pendingSubscribeHintMatchId: String? = null
    /**
     * Holds the category filters whose first page has already been requested for the current
     * search. resetPagingControllers clears it, so each new search loads every category again, at
     * most once.
     */
    private val loadedCategoryFilters = mutableSetOf<SearchFilter>()

    /**
     * Tracks only the comprehensive search request. Category paging runs inside the controllers
     * and is not cancelled through this job.
     */
    private var searchJob: Job? = null

    /**
     * Routes each event to a single handler. Result clicks first send a search-result analytics
     * event tagged with the submitted query and a fixed result-type label, then emit navigation.
     * Battle, tournament and video clicks with a blank id do nothing. Article clicks still track a
     * blank id but skip navigation. Player clicks always navigate with whatever id arrives.
     */
    override fun onEvent(event: SearchUiEvent) {
        when (event) {
            // Without force, entering again keeps any loaded articles or stored error instead of
            // refetching. RetryRecommendations passes force to load again.
            SearchUiEvent.Enter -> loadRecommendations(force = false)
            SearchUiEvent.BackClicked -> emitEffect(SearchUiEffect.NavigateBack)
            is SearchUiEvent.QueryChanged -> updateQuery(event.query)
            // Searches the text currently in the box, which can differ from the last submitted
            // query.
            SearchUiEvent.SearchClicked -> submitSearch(state.value.query)
            is SearchUiEvent.HistoryClicked -> submitSearch(event.keyword)
            is SearchUiEvent.DeleteHistoryClicked -> deleteHistory(event.keyword)
            SearchUiEvent.ClearHistoryClicked -> clearHistories()
            SearchUiEvent.RetryRecommendations -> loadRecommendations(force = true)
            // What a retry reloads depends on the selected filter; see retrySearch.
            SearchUiEvent.RetrySearch -> retrySearch()
            is SearchUiEvent.FilterSelected -> selectFilter(event.filter)
            is SearchUiEvent.BattleTypeSelected -> selectBattleType(event.battleType)
            SearchUiEvent.LoadMore -> loadMore()
            SearchUiEvent.RetryLoadMore -> retryLoadMore()
            is SearchUiEvent.PlayerClicked -> {
                // The tracked id is the raw event id, sent even when the player is not in the
                // loaded player page.
                UmengTrack.searchResultClick(
                    keyword = state.value.submittedQuery,
                    searchType = "all",
                    resultType = "球员",
                    resultId = event.playerId,
                )
                // Adds a player-click event only when the id matches a loaded player with a
                // non-blank name.
                reportPlayerClick(event.playerId)
                emitEffect(SearchUiEffect.OpenPlayerProfile(event.playerId))
            }
            is SearchUiEvent.BattleClicked -> {
                // A blank match id skips the analytics and navigation below.
                if (event.matchId.isNotBlank()) {
                    UmengTrack.searchResultClick(
                        keyword = state.value.submittedQuery,
                        searchType = "all",
                        resultType = "比赛",
                        resultId = event.matchId,
                    )
                    reportBattleInteraction(
                        matchId = event.matchId,
                        autoPlayReplay = event.autoPlayReplay,
                        autoPlayLive = event.autoPlayLive,
                        hasLive = event.hasLive,
                    )
                    emitEffect(
                        SearchUiEffect.OpenMatchDetail(
                            matchId = event.matchId,
                            autoPlayReplay = event.autoPlayReplay,
                            autoPlayLive = event.autoPlayLive,
                        ),
                    )
                }
            }
            is SearchUiEvent.BattleExposed -> reportBattleExposure(event.matchId, event.exposureDurationSec)
            is SearchUiEvent.ReservationClicked -> toggleReservation(event.matchId)
            SearchUiEvent.SubscribeHintConfirmed -> onSubscribeHintConfirmed()
            SearchUiEvent.SubscribeHintCancelled -> onSubscribeHintCancelled()
            is SearchUiEvent.TournamentClicked -> {
                if (event.args.tournamentId.isNotBlank()) {
                    UmengTrack.searchResultClick(
                        keyword = state.value.submittedQuery,
                        searchType = "all",
                        resultType = "赛事",
                        resultId = event.args.tournamentId,
                    )
                    emitEffect(SearchUiEffect.OpenTournamentData(event.args))
                }
            }
            is SearchUiEvent.TournamentExposed -> reportTournamentExposure(event.tournamentId, event.exposureDurationSec)
            is SearchUiEvent.ArticleClicked -> {
                UmengTrack.searchResultClick(
                    keyword = state.value.submittedQuery,
                    searchType = "all",
                    resultType = "图文",
                    resultId = event.newsId,
                )
                // The click is tracked before the blank check, so a blank id is still reported but
                // opens nothing.
                event.newsId.emitIfNotBlank(SearchUiEffect::OpenNewsDetail)
            }
            is SearchUiEvent.VideoClicked -> {
                if (event.contentId.isNotBlank()) {
                    UmengTrack.searchResultClick(
                        keyword = state.value.submittedQuery,
                        searchType = "all",
                        resultType = "视频",
                        resultId = event.contentId,
                    )
                    emitEffect(
                        SearchUiEffect.OpenVideoPlayer(
                            contentId = event.contentId,
                            playerName = if (state.value.hasSubmitted) {
                                state.value.submittedQuery.trim()
                            } else {
                                ""
                            },
                        ),
                    )
                }
            }
        }
    }

    /**
     * Clearing the box ends the current search. Any running comprehensive request is cancelled,
     * the submitted query, filters, loading flag and error reset, and every controller goes back
     * to an empty state. Non-blank typing only updates the box and leaves the last submitted
     * results shown.
     */
    private fun updateQuery(query: String) {
        if (query.isBlank()) {
            searchJob?.cancel()
            setState {
                copy(
                    query = query,
                    submittedQuery = "",
                    selectedFilter = SearchFilter.All,
                    selectedBattleType = SearchBattleType.All,
                    isSearchLoading = false,
                    searchError = null,
                )
            }
            resetPagingControllers()
        } else {
            setState { copy(query = query) }
        }
    }

    /**
     * A load already in flight always wins, even over force. Without force, the call is skipped
     * once articles or an error are held. A failure keeps any earlier articles and only stores the
     * error.
     */
    private fun loadRecommendations(force: Boolean) {
        val current = state.value
        if (current.isRecommendationsLoading) return
        if (!force && (current.recommendedArticles.isNotEmpty() || current.recommendationsError != null)) {
            return
        }
        // The error is cleared before the request, so a forced retry shows loading instead of the
        // old failure.
        setState { copy(isRecommendationsLoading = true, recommendationsError = null) }
        viewModelScope.launch {
            // Recommendations always fetch page 1 with 10 items, and nothing pages past it.
            when (val result = repository.loadRecommendedNewsPage(pageNum = FIRST_PAGE, pageSize = RECOMMENDATION_PAGE_SIZE)) {
                is AppResult.Success -> setState {
                    copy(
                        isRecommendationsLoading = false,
                        recommendationsError = null,
                        recommendedArticles = result.value.items.map(NewsSummary::toSearchArticleUi),
                    )
                }
                is AppResult.Failure -> setState {
                    copy(
                        isRecommendationsLoading = false,
                        recommendationsError = result.error,
                    )
                }
            }
        }
    }

    /**
     * A blank or whitespace-only keyword only shows a toast. Otherwise the keyword is trimmed, so
     * "  cue " becomes "cue" in the box, the submitted query and the history.
     */
    private fun submitSearch(keyword: String, saveHistory: Boolean = true) {
        val trimmed = keyword.trim()
        if (trimmed.isBlank()) {
            emitEffect(SearchUiEffect.ShowToast(R.string.data_search_keyword_required))
            return
        }
        // Cancelling first keeps an older comprehensive request from finishing after this one
        // starts.
        searchJob?.cancel()
        // Retries pass saveHistory = false, so the history order and storage stay as they are.
        val histories = if (saveHistory) {
            updateHistories(trimmed)
        } else {
            state.value.histories
        }
        // Every new search resets the filter and battle type to All and marks the screen as
        // loading.
        setState {
            copy(
                query = trimmed,
                submittedQuery = trimmed,
                histories = histories,
                searchError = null,
                isSearchLoading = true,
                selectedFilter = SearchFilter.All,
                selectedBattleType = SearchBattleType.All,
            )
        }
        // Resetting before the launch empties stale results and clears loadedCategoryFilters, so
        // each category reloads for the new keyword.
        resetPagingControllers()

        searchJob = viewModelScope.launch {
            when (val result = repository.searchComprehensive(trimmed, pageNum = FIRST_PAGE, pageSize = SEARCH_PAGE_SIZE)) {
                is AppResult.Success -> {
                    // If the box was cleared or another keyword was submitted meanwhile,
                    // submittedQuery differs from trimmed and the whole result is dropped without
                    // touching any controller.
                    if (state.value.submittedQuery != trimmed) return@launch
                    // Each slice of the combined response replaces its controller's page, so the
                    // All view previews every category from a single request.
                    playerPagingController.replacePage(result.value.players.mapItems(SearchPlayerSummary::toSearchPlayerUi))
                    battlePagingController.replacePage(result.value.battles.mapItems(MatchSummary::toSearchBattleUi))
                    tournamentPagingController.replacePage(
                        result.value.tournaments.mapItems(TournamentSummary::toTournamentListItemUiModel),
                    )
                    newsPagingController.replacePage(result.value.news.mapItems(NewsSummary::toSearchArticleUi))
                    videoPagingController.replacePage(result.value.videos.mapItems(NewsSummary::toSearchArticleUi))
                    // The same stale-query check runs against the state being updated, leaving a
                    // newer search's loading flag untouched.
                    setState {
                        if (this.submittedQuery != trimmed) {
                            this
                        } else {
                            copy(isSearchLoading = false, searchError = null)
                        }
                    }
                    // The submit analytics event is sent only after a successful, still-current
                    // search.
                    UmengTrack.searchSubmit(keyword = trimmed)
                }
                is AppResult.Failure -> setState {
                    if (this.submittedQuery != trimmed) {
                        this
                    } else {
                        copy(
                            isSearchLoading = false,
                            searchError = result.error,
                        )
                    }
                }
            }
        }
    }

    /**
     * Paging needs a submitted search that is neither loading nor failed. It also needs the
     * state's active-filter flags to show items, no load in progress and no end reached.
     */
    private fun loadMore() {
        val current = state.value
        if (!current.hasSubmitted || current.isSearchLoading || current.searchError != null) return
        if (current.activeIsLoadingMore || current.activeIsEndReached || !current.activeHasItems) return

        // The All view pages the news list, so scrolling in All appends articles only.
        when (current.selectedFilter) {
            SearchFilter.All, SearchFilter.News -> newsPagingController.loadMore()
            SearchFilter.Player -> playerPagingController.loadMore()
            SearchFilter.Battle -> battlePagingController.loadMore()
            SearchFilter.Tournament -> tournamentPagingController.loadMore()
            SearchFilter.Video -> videoPagingController.loadMore()
        }
    }

    /**
     * Filters can only change after a search has been submitted, and reselecting the current
     * filter does nothing.
     */
    private fun selectFilter(filter: SearchFilter) {
        val current = state.value
        if (!current.hasSubmitted || current.selectedFilter == filter) return
        // Leaving the Battle filter for any other filter resets the battle type to All and drops
        // the Battle entry from loadedCategoryFilters.
        val leavingBattleFilter = current.selectedFilter == SearchFilter.Battle && filter != SearchFilter.Battle
        if (leavingBattleFilter) {
            // With battle type All, the battle page keeps its items for the All preview. With a
            // specific type, the page is emptied, because its items only match that type.
            clearBattleFilterCache(
                preserveAllPreview = current.selectedBattleType == SearchBattleType.All,
            )
        }
        setState {
            copy(
                selectedFilter = filter,
                selectedBattleType = if (leavingBattleFilter) SearchBattleType.All else selectedBattleType,
            )
        }
        // All never triggers a load; it shows whatever the five controllers already hold.
        if (filter != SearchFilter.All) {
            // add returns false for a filter already loaded in this search. For example, Player,
            // then All, then Player loads the player list only the first time.
            if (loadedCategoryFilters.add(filter)) {
                when (filter) {
                    SearchFilter.All -> Unit
                    SearchFilter.Player -> loadCategoryFirstPage(playerPagingController)
                    SearchFilter.Battle -> loadCategoryFirstPage(battlePagingController)
                    SearchFilter.Tournament -> loadCategoryFirstPage(tournamentPagingController)
                    SearchFilter.News -> loadCategoryFirstPage(newsPagingController)
                    SearchFilter.Video -> loadCategoryFirstPage(videoPagingController)
                }
            }
        }
    }

    /**
     * Battle types only change while the Battle filter is shown, and selecting the current type is
     * ignored.
     */
    private fun selectBattleType(battleType: SearchBattleType) {
        val current = state.value
        if (!current.hasSubmitted || current.selectedFilter != SearchFilter.Battle) return
        if (current.selectedBattleType == battleType) return
        setState { copy(selectedBattleType = battleType) }
        // The battle request key is the pair (query, type), so the refresh fetches the new type
        // from page one.
        loadCategoryFirstPage(battlePagingController)
    }

    /**
     * Removing Battle from the loaded set makes the next Battle selection load its first page
     * again.
     */
    private fun clearBattleFilterCache(preserveAllPreview: Boolean) {
        loadedCategoryFilters.remove(SearchFilter.Battle)
        if (!preserveAllPreview) {
            battlePagingController.replaceState(battlePagingController.newState())
        }
    }

    /**
     * Existing items, including the comprehensive preview, are replaced by a fresh state before
     * the refresh. The category list therefore starts from its own first page instead of merging
     * onto the preview.
     */
    private fun <T> loadCategoryFirstPage(controller: PagedListController<T, *>) {
        controller.replaceState(controller.newState())
        controller.refresh()
    }

    /**
     * With All selected, the whole comprehensive search runs again. Any other filter retries only
     * that controller's initial load.
     */
    private fun retrySearch() {
        when (state.value.selectedFilter) {
            // Reuses the submitted query without saving history, because the keyword is already at
            // the top.
            SearchFilter.All -> submitSearch(state.value.submittedQuery, saveHistory = false)
            SearchFilter.Player -> playerPagingController.retryInitial()
            SearchFilter.Battle -> battlePagingController.retryInitial()
            SearchFilter.Tournament -> tournamentPagingController.retryInitial()
            SearchFilter.News -> newsPagingController.retryInitial()
            SearchFilter.Video -> videoPagingController.retryInitial()
        }
    }

    /**
     * Uses the same filter-to-controller mapping as loadMore, so All retries the news list.
     */
    private fun retryLoadMore() {
        when (state.value.selectedFilter) {
            SearchFilter.All, SearchFilter.News -> newsPagingController.retryLoadMore()
            SearchFilter.Player -> playerPagingController.retryLoadMore()
            SearchFilter.Battle -> battlePagingController.retryLoadMore()
            SearchFilter.Tournament -> tournamentPagingController.retryLoadMore()
            SearchFilter.Video -> videoPagingController.retryLoadMore()
        }
    }

    /**
     * Keyed by the submitted query. Merged pages are deduplicated by player id through
     * mergeItemsByStableKey.
     */
    private fun createPlayerPagingController(): PagedListController<SearchPlayerUi, String> =
        PagedListController(
            scope = viewModelScope,
            defaultPageSize = SEARCH_PAGE_SIZE,
            stateProvider = { state.value.playerPage },
            stateUpdater = { page -> setState { copy(playerPage = page) } },
            loadPage = { keyword, page, size ->
                repository.searchPlayers(keyword = keyword, pageNum = page, pageSize = size)
                    .mapItems(SearchPlayerSummary::toSearchPlayerUi)
            },
            requestKeyProvider = { state.value.submittedQuery },
            mergeItems = { previous, next ->
                mergeItemsByStableKey(previous, next, SearchPlayerUi::id)
            },
        )

    /**
     * The request key pairs the submitted query with the selected battle type. loadPage splits it
     * and sends the type's apiValue, and merged matches are deduplicated by id.
     */
    private fun createBattlePagingController(): PagedListController<BilliardMatchListItemUiModel, Pair<String, SearchBattleType>> =
        PagedListController(
            scope = viewModelScope,
            defaultPageSize = SEARCH_PAGE_SIZE,
            stateProvider = { state.value.battlePage },
            stateUpdater = { page -> setState { copy(battlePage = page) } },
            loadPage = { scope, page, size ->
                val (keyword, battleType) = scope
                repository.searchBattles(
                    keyword = keyword,
                    pageNum = page,
                    pageSize = size,
                    battleType = battleType.apiValue,
                ).mapItems(MatchSummary::toSearchBattleUi)
            },
            requestKeyProvider = { state.value.submittedQuery to state.value.selectedBattleType },
            mergeItems = { previous, next ->
                mergeItemsByStableKey(previous, next, BilliardMatchListItemUiModel::id)
            },
        )

    /**
     * Keyed by the submitted query, with tournaments deduplicated by id when pages merge.
     */
    private fun createTournamentPagingController(): PagedListController<TournamentListItemUiModel, String> =
        PagedListController(
            scope = viewModelScope,
            defaultPageSize = SEARCH_PAGE_SIZE,
            stateProvider = { state.value.tournamentPage },
            stateUpdater = { page -> setState { copy(tournamentPage = page) } },
            loadPage = { keyword, page, size ->
                repository.searchTournaments(keyword = keyword, pageNum = page, pageSize = size)
                    .mapItems(TournamentSummary::toTournamentListItemUiModel)
            },
            requestKeyProvider = { state.value.submittedQuery },
            mergeItems = { previous, next ->
                mergeItemsByStableKey(
                    existing = previous,
                    incoming = next,
                    keySelector = TournamentListItemUiModel::id,
                )
            },
        )

    /**
     * Shares the SearchArticleUi type with the video controller but calls searchNews and writes
     * newsPage.
     */
    private fun createNewsPagingController(): PagedListController<SearchArticleUi, String> =
        PagedListController(
            scope = viewModelScope,
            defaultPageSize = SEARCH_PAGE_SIZE,
            stateProvider = { state.value.newsPage },
            stateUpdater = { page -> setState { copy(newsPage = page) } },
            loadPage = { keyword, page, size ->
                repository.searchNews(keyword = keyword, pageNum = page, pageSize = size)
                    .mapItems(NewsSummary::toSearchArticleUi)
            },
            requestKeyProvider = { state.value.submittedQuery },
            mergeItems = { previous, next ->
                mergeItemsByStableKey(previous, next, SearchArticleUi::id)
            },
        )

    /**
     * Calls searchVideos and writes videoPage. Its items use the same article mapping as news.
     */
    private fun createVideoPagingController(): PagedListController<SearchArticleUi, String> =
        PagedListController(
            scope = viewModelScope,
            defaultPageSize = SEARCH_PAGE_SIZE,
            stateProvider = { state.value.videoPage },
            stateUpdater = { page -> setState { copy(videoPage = page) } },
            loadPage = { keyword, page, size ->
                repository.searchVideos(keyword = keyword, pageNum = page, pageSize = size)
                    .mapItems(NewsSummary::toSearchArticleUi)
            },
            requestKeyProvider = { state.value.submittedQuery },
            mergeItems = { previous, next ->
                mergeItemsByStableKey(previous, next, SearchArticleUi::id)
            },
        )

    /**
     * Forgets which categories were loaded and gives every controller a new empty state. A new
     * search or a cleared box starts from nothing.
     */
    private fun resetPagingControllers() {
        loadedCategoryFilters.clear()
        playerPagingController.replaceState(playerPagingController.newState())
        battlePagingController.replaceState(battlePagingController.newState())
        tournamentPagingController.replaceState(tournamentPagingController.newState())
        newsPagingController.replaceState(newsPagingController.newState())
        videoPagingController.replaceState(videoPagingController.newState())
    }

    /**
     * Puts the keyword first, drops case-insensitive duplicates and keeps at most 8. For example,
     * [Abc, x] with "abc" becomes [abc, x].
     */
    private fun updateHistories(keyword: String): List<SearchHistoryUi> {
        val nextHistories = listOf(SearchHistoryUi(label = keyword, query = keyword))
            .plus(
                state.value.histories.filterNot { history ->
                    history.label.equals(keyword, ignoreCase = true)
                },
            )
            .take(MAX_HISTORY_COUNT)
        // Storage is written before state is updated, and the caller puts the returned list into
        // state.
        writeHistories(storage, nextHistories)
        return nextHistories
    }

    /**
     * Removal uses exact, case-sensitive label matching and drops every entry with that label.
     */
    private fun deleteHistory(keyword: String) {
        val nextHistories = state.value.histories.filterNot { it.label == keyword }
        writeHistories(storage, nextHistories)
        setState { copy(histories = nextHistories) }
    }

    /**
     * Clears storage and the on-screen list together.
     */
    private fun clearHistories() {
        writeHistories(storage, emptyList())
        setState { copy(histories = emptyList()) }
    }

    /**
     * Emits the effect built from the receiver string only when it is not blank.
     */
    private fun <T : SearchUiEffect> String.emitIfNotBlank(
        effect: (String) -> T,
    ) {
        if (this.isNotBlank()) {
            emitEffect(effect(this))
        }
    }

    /**
     * Toggles a match reservation optimistically: the loaded item changes at once and is corrected
     * by the server's answer or rolled back on failure. Only upcoming matches in the loaded battle
     * page can be toggled.
     */
    private fun toggleReservation(matchId: String) {
        if (pendingSubscribeHintMatchId != null) return
        // Matches not in the battle page, for example ones shown only elsewhere, are ignored.
        val currentItem = state.value.battlePage.items.firstOrNull { it.id == matchId } ?: return
        // add returns false while a request for this match is still pending, which blocks double
        // taps.
        if (currentItem.status != MatchStatus.Upcoming || !pendingReservationIds.add(matchId)) return

        val shouldReserve = !currentItem.reserved
        // The hint is checked only when reserving, not cancelling. A null hint store never shows
        // the dialog.
        if (shouldReserve && RepositoryProvider.subscriptionHintStore?.consumeMatchReservationHint() == true) {
            // No request was sent, so the pending id is released while the dialog decides.
            pendingReservationIds.remove(matchId)
            pendingSubscribeHintMatchId = matchId
            emitEffect(SearchUiEffect.ShowSubscribeHintDialog)
            return
        }

        // The item shows the new reserved value and a submitting flag before the network call.
        updateBattleReserved(matchId = matchId, reserved = shouldReserve, submitting = true)
        viewModelScope.launch {
            // The server toggles the reservation and returns the resulting reserved value.
            when (val result = matchRepository.toggleMatchReservation(matchId)) {
                is AppResult.Success -> {
                    pendingReservationIds.remove(matchId)
                    // The server's value wins, even if it differs from what was shown
                    // optimistically.
                    updateBattleReserved(matchId, result.value, submitting = false)
                    emitEffect(
                        SearchUiEffect.ShowToast(
                            if (result.value) R.string.data_booking_success else R.string.data_booking_cancelled,
                        ),
                    )
                    if (result.value) {
                        // Looks the match up again after the update, so the reported item reflects
                        // the new state.
                        findBattle(matchId)?.reportMatchReserveSuccess()
                        emitEffect(SearchUiEffect.VibrateReservationSuccess)
                    }
                }
                is AppResult.Failure -> {
                    pendingReservationIds.remove(matchId)
                    // Restores the reserved value captured before the tap and clears the
                    // submitting flag.
                    updateBattleReserved(matchId, currentItem.reserved, submitting = false)
                    emitEffect(result.error.toSearchReservationToastEffect())
                }
            }
        }
    }

    /**
     * Nothing is reported when the player is not loaded or has a blank name.
     */
    private fun reportPlayerClick(playerId: String) {
        val player = findPlayer(playerId) ?: return
        val playerName = player.name
        if (playerName.isBlank()) return

        UmengTrack.playerClick(
            playerId = player.id,
            playerName = playerName,
            sourcePage = "search_result",
        )
    }

    /**
     * Exposure is reported only for matches present in the loaded battle page.
     */
    private fun reportBattleExposure(matchId: String, exposureDurationSec: Int) {
        val match = findBattle(matchId) ?: return
        match.reportMatchExposure(exposureDurationSec)
    }

    /**
     * Blank event level or location are sent as null, and the status is mapped from the enum name.
     */
    private fun reportTournamentExposure(tournamentId: String, exposureDurationSec: Int) {
        val tournament = findTournament(tournamentId) ?: return
        UmengTrack.tournamentExposure(
            eventCanonicalId = tournament.id,
            eventStatus = UmengStatusValues.fromTournamentStatusName(tournament.status.name),
            eventLevel = tournament.eventLevel.takeIf(String::isNotBlank),
            city = tournament.location.takeIf(String::isNotBlank),
            exposureDurationSec = exposureDurationSec,
        )
    }

    /**
     * A replay request takes precedence over live, and live over a plain match click.
     */
    private fun reportBattleInteraction(
        matchId: String,
        autoPlayReplay: Boolean,
        autoPlayLive: Boolean,
        hasLive: Boolean,
    ) {
        // Ids are compared after trimming. When the match is not in the loaded battle page, the
        // fallback events below carry the id and fixed placeholder values.
        val currentMatchId = matchId.trim().takeIf(String::isNotBlank) ?: return
        // Uses the trimmed id, so padded ids still find the loaded match.
        val battle = findBattle(currentMatchId)
        when {
            autoPlayReplay -> {
                battle?.reportMatchVideoClick("search_result")
                if (battle == null) {
                    UmengTrack.matchVideoClick(
                        matchId = currentMatchId,
                        eventCanonicalId = null,
                        playerAId = "",
                        playerBId = "",
                        sourcePage = "search_result",
                    )
                }
            }
            autoPlayLive -> {
                battle?.reportLiveClick("search_result")
                if (battle == null) {
                    UmengTrack.liveClick(
                        liveSessionId = currentMatchId,
                        matchId = currentMatchId,
                        matchStatus = "直播中",
                        sourcePage = "search_result",
                    )
                }
            }
            else -> {
                battle?.reportMatchClick("search_result")
                if (battle == null) {
                    UmengTrack.matchClick(
                        matchId = currentMatchId,
                        matchStatus = "已结束",
                        playerAId = "",
                        playerBId = "",
                        eventCanonicalId = "",
                        hasLive = "false",
                        sourcePage = "search_result",
                    )
                }
            }
        }
    }

    /**
     * Finds the first loaded player with this id by linear search, or null when it is not loaded.
     */
    private fun findPlayer(playerId: String): SearchPlayerUi? =
        state.value.playerPage.items.firstOrNull { it.id == playerId }

    /**
     * Searches only the loaded battle page. Matches from other pages of the controller are not
     * cached here.
     */
    private fun findBattle(matchId: String): BilliardMatchListItemUiModel? =
        state.value.battlePage.items.firstOrNull { it.id == matchId }

    /**
     * Returns null for tournaments not in the loaded tournament page.
     */
    private fun findTournament(tournamentId: String): TournamentListItemUiModel? =
        state.value.tournamentPage.items.firstOrNull { it.id == tournamentId }

    /**
     * The pending id must be cleared before rerunning, because toggleReservation returns early
     * while it is set.
     */
    private fun onSubscribeHintConfirmed() {
        val matchId = pendingSubscribeHintMatchId ?: return
        pendingSubscribeHintMatchId = null
        toggleReservation(matchId)
    }

    /**
     * Cancelling clears the pending match and asks the hint store to reset the reservation hint. A
     * cancel with nothing pending does nothing.
     */
    private fun onSubscribeHintCancelled() {
        if (pendingSubscribeHintMatchId != null) {
            pendingSubscribeHintMatchId = null
            RepositoryProvider.subscriptionHintStore?.resetMatchReservationHint()
        }
    }

    /**
     * Rebuilds the battle page with only the matching item's reserved and submitting flags
     * changed.
     */
    private fun updateBattleReserved(
        matchId: String,
        reserved: Boolean,
        submitting: Boolean,
    ) {
        val pageState = state.value.battlePage
        val nextItems = pageState.items.map { item ->
            if (item.id == matchId) {
                item.copy(
                    reserved = reserved,
                    reservationSubmitting = submitting,
                )
            } else {
                item
            }
        }
        // Ids not in the page leave the items unchanged, but the state is still set.
        setState { copy(battlePage = pageState.copy(items = nextItems)) }
    }

    /**
     * Sending runs in a coroutine so non-suspending handlers can emit effects.
     */
    private fun emitEffect(effect: SearchUiEffect) {
        viewModelScope.launch {
            sendEffect(effect)
        }
    }

    companion object {
        /**
         * Every dependency defaults to RepositoryProvider, and storage may be null.
         */
        fun factory(
            repository: DataRepository = RepositoryProvider.dataRepository,
            storage: StorageService? = RepositoryProvider.storageService,
            matchRepository: MatchRepository = RepositoryProvider.matchRepository,
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                SearchViewModel(
                    repository = repository,
                    storage = storage,
                    matchRepository = matchRepository,
                )
            }
        }
    }
}

/*
 * Converts repository search results into the search screen's UI models and keeps the search
 * history in storage. The mapping extensions turn player, match and news summaries into list
 * items. The private mapItems pair applies a per-item transform to a paged result, leaving paging
 * fields and failures as they are. readHistories and writeHistories share one key scheme: a count
 * key plus one prefixed, index-suffixed string key per entry, capped at MAX_HISTORY_COUNT. Writing
 * clears every slot before storing, so a shorter list never leaves old entries for a later read.
 */


/**
 * The toast always uses the booking-failed string, paired with the error's user-facing business
 * message or null when there is none.
 */
internal fun AppError.toSearchReservationToastEffect(): SearchUiEffect.ShowToast {
    return SearchUiEffect.ShowToast(R.string.data_booking_failed, userFacingBizMessageOrNull())
}

/**
 * Copies the summary field for field into the player row model.
 */
internal fun SearchPlayerSummary.toSearchPlayerUi() = SearchPlayerUi(
    id = id,
    name = name,
    avatarUrl = avatarUrl,
    englishName = englishName,
    nationality = nationality,
    flagUrl = flagUrl,
)

internal fun MatchSummary.toSearchBattleUi(): BilliardMatchListItemUiModel {
    // Falls back to the date part (yyyy-MM-dd) of the start time when no date is given.
    val resolvedDate = date.ifBlank { startTime.trim().take(10).takeIf { it.length == 10 }.orEmpty() }
    // Live channel names win; only when there are none is the channels string split on the middle
    // dot, so "A · B · " gives [A, B].
    val channelNames = liveChannels.map { it.name }
        .ifEmpty { channels.split("·").map(String::trim).filter(String::isNotBlank) }
    // A missing date groups under "unknown". A blank time shows "--:--". The meta text trims,
    // drops blanks and dedupes, so "Open", "Open", "Final" becomes "Open · Final". Avatar labels
    // fall back to the name's first character. The score shows as "5-3" only when both scores
    // exist, otherwise as "--".
    return BilliardMatchListItemUiModel(
        id = id,
        dateKey = resolvedDate.ifBlank { "unknown" },
        dateHeaderLabel = resolvedDate.ifBlank { "unknown" },
        time = time.ifBlank { "--:--" },
        metaText = listOf(series, title, stage).map { it.trim() }.filter { it.isNotBlank() }.distinct().joinToString(" · "),
        leftName = leftPlayer,
        leftAvatarUrl = leftAvatarUrl,
        leftAvatarLabel = leftShortName.ifBlank { leftPlayer.take(1) },
        rightName = rightPlayer,
        rightAvatarUrl = rightAvatarUrl,
        rightAvatarLabel = rightShortName.ifBlank { rightPlayer.take(1) },
        scoreText = if (leftScore != null && rightScore != null) "$leftScore-$rightScore" else "--",
        raceFormat = raceFormat,
        status = status,
        fetchingScore = fetchingScore,
        reserved = reserved,
        channels = BilliardMatchChannelUiModel.fromNames(channelNames),
        hasLive = hasLive,
        hasReplay = hasReplay,
        liveStarted = liveStarted,
        leftPlayerId = leftPlayerId,
        rightPlayerId = rightPlayerId,
    )
}

internal fun NewsSummary.toSearchArticleUi(): SearchArticleUi {
    // The single coverUrl is used only when the normalized list is empty and RemoteMediaUrls
    // accepts it; otherwise the cover is an empty string.
    val normalizedCovers = resolveNewsCoverImages(covers)
    // publishTime is formatted through relativeTime rather than kept as the raw value.
    return SearchArticleUi(
        id = id,
        title = title,
        coverImage = normalizedCovers.firstOrNull() ?: RemoteMediaUrls.validatedOrNull(coverUrl).orEmpty(),
        coverImages = normalizedCovers,
        publishTime = relativeTime(publishTime),
        contentType = contentType,
        readCount = readCount,
        commentCount = commentCount,
    )
}

/**
 * Paging metadata is copied as is, so total and hasMore still describe the source page.
 */
// Histories are stored as a count plus one indexed key per entry.
internal fun readHistories(storage: StorageService?): List<SearchHistoryUi> {
    // The stored count is clamped to 0..8, so an oversized value never reads past the slots
    // writeHistories manages; with no storage the result is empty.
    val count = storage?.getInt(KEY_HISTORY_COUNT, 0)?.coerceIn(0, MAX_HISTORY_COUNT) ?: 0
    return buildList {
        // Blank or missing slots are skipped instead of ending the loop, so the result can be
        // shorter than count.
        repeat(count) { index ->
            storage?.getString("$KEY_HISTORY_PREFIX$index", "")?.takeIf { it.isNotBlank() }?.let { value ->
                add(SearchHistoryUi(value, value))
            }
        }
    }
}

/**
 * Only labels are stored; readHistories rebuilds each entry with its label as the query.
 */
internal fun writeHistories(storage: StorageService?, histories: List<SearchHistoryUi>) {
    // Without storage, nothing is persisted and history lives only in the view model's state.
    storage ?: return
    // All eight slots are removed first so entries past the new list's length do not survive.
    repeat(MAX_HISTORY_COUNT) { index ->
        storage.remove("$KEY_HISTORY_PREFIX$index")
    }
    // List order becomes slot order, which readHistories returns unchanged.
    histories.take(MAX_HISTORY_COUNT).forEachIndexed { index, history ->
        storage.putString("$KEY_HISTORY_PREFIX$index", history.label)
    }
    // The count matches the slots written, e.g. 11 histories store a count of 8.
    storage.putInt(KEY_HISTORY_COUNT, histories.size.coerceAtMost(MAX_HISTORY_COUNT))
}

/**
 * Storage key for the number of history slots written.
 */
private const val KEY_HISTORY_COUNT = "data_search_history_count"

/**
 * Prefix for history slots; the slot index is appended, as in prefix plus 0 through 7.
 */
private const val KEY_HISTORY_PREFIX = "data_search_history_"

/**
 * Caps both stored and displayed history at 8 entries.
 */
private const val MAX_HISTORY_COUNT = 8

/**
 * Page size for the comprehensive search and the default for all five controllers.
 */
private const val SEARCH_PAGE_SIZE = 10

/**
 * Number of recommended articles fetched in the single recommendations request.
 */
private const val RECOMMENDATION_PAGE_SIZE = 10

/**
 * Repository pages start at 1 in every request made here.
 */
private const val FIRST_PAGE = 1
