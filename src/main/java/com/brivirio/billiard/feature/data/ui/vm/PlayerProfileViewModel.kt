/*
 * Runs the player profile screen. Each event reaching onEvent either updates state, starts a
 * repository call in viewModelScope, or sends a one-shot effect through emitEffect. The profile,
 * the current match and the stats each load with their own loading flag. News and schedule are
 * paged by two lazily created PagedListController instances, keyed by the trimmed player name and
 * by the (year, trimmed search) pair. Follow and reservation toggles change state before the
 * request and roll back on failure, and either one may first wait on a subscription hint dialog.
 * Top-level helpers turn repository news and schedule data into UI models and merge loaded
 * schedule pages.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.NewsSummary
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.PlayerProfile
import com.brivirio.billiard.core.data.repository.PlayerScheduleMonth
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import com.brivirio.billiard.core.ui.media.resolveNewsCoverImages
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.mergeItemsByStableKey
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.analytics.reportLiveClick
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchClick
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchExposure
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchReserveSuccess
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchVideoClick
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The first state is built from initialProfile, so its honors show before any load. currentYear
 * sets both selectedYear and the year list built by buildAvailableYears.
 */
public class PlayerProfileViewModel(
    internal val repository: DataRepository,
    internal val playerId: String,
    currentYear: Int = currentCalendarYear(),
    initialProfile: PlayerProfile? = null,
    private val matchRepository: MatchRepository = RepositoryProvider.matchRepository,
) : MviViewModel<PlayerProfileUiState, PlayerProfileUiEvent, PlayerProfileUiEffect>(
    PlayerProfileUiState(
        playerId = playerId,
        profile = initialProfile,
        honorItems = initialProfile?.honors.orEmpty().mapIndexed { index, honor ->
            honor.toPlayerHonorUiItem(index)
        },
        availableYears = buildAvailableYears(currentYear),
        selectedYear = currentYear,
    ),
) {
    // Makes enter() run once per ViewModel instance, so repeated Enter events after a
    // recomposition or a return to the screen do nothing.
    private var entered: Boolean = false
    // Holds the pending debounce coroutine so that each change to the search text can cancel the
    // previous one.
    private var scheduleSearchJob: Job? = null
    // Holds the match whose reservation waits on the subscribe hint dialog. While it is set,
    // toggleScheduleReservation ignores every tap, on any match, until the dialog is confirmed or
    // cancelled.
    private var pendingSubscribeHintMatchId: String? = null
    // Holds the ids with a reservation request in flight. Because add returns false for an id
    // already present, a second tap on the same match is dropped until the first request finishes.
    private val pendingReservationIds: MutableSet<String> = mutableSetOf()

    // The request key is the trimmed profile name, so news depend on a loaded name. Incoming pages
    // are merged by news id, so an item repeated across pages appears once.
    private val newsPagingController: PagedListController<PlayerNewsUi, String> by lazy {
        PagedListController(
            scope = viewModelScope,
            stateProvider = { state.value.newsPage },
            stateUpdater = { nextPage ->
                setState {
                    // News have a single page state, unlike the schedule, so each update simply
                    // replaces newsPage.
                    copy(newsPage = nextPage)
                }
            },
            loadPage = { playerName, page, pageSize ->
                searchNewsPage(playerName, page, pageSize)
            },
            requestKeyProvider = { state.value.profile?.name.orEmpty().trim() },
            mergeItems = { current, incoming ->
                mergeItemsByStableKey(current, incoming) { it.id }
            },
            onRefreshFailure = { _, _ ->
                sendEffect(PlayerProfileUiEffect.ShowToast(R.string.data_player_refresh_failed))
            },
            defaultPageSize = PLAYER_NEWS_PAGE_SIZE,
        )
    }
    // Schedule is keyed by (selected year, trimmed search text). Pages are merged by month with
    // duplicate matches dropped. Each page state is stored in schedulePages, so switching back to a year can
    // restore what was already loaded.
    private val schedulePagingController: PagedListController<PlayerScheduleMonthUi, Pair<Int, String>> by lazy {
        PagedListController(
            scope = viewModelScope,
            stateProvider = { state.value.schedulePage },
            stateUpdater = { nextPage ->
                setState {
                    // The key is computed from selectedYear and schedulePlayerName at the moment
                    // of the update. Only that map entry is replaced, and the pages of other years
                    // or searches stay cached.
                    copy(
                        schedulePages = schedulePages +
                            (schedulePageCacheKey(selectedYear, schedulePlayerName) to nextPage),
                    )
                }
            },
            loadPage = { key, page, pageSize ->
                loadSchedulePage(key, page, pageSize)
            },
            requestKeyProvider = {
                state.value.selectedYear to state.value.schedulePlayerName.trim()
            },
            mergeItems = { current, incoming -> mergeScheduleMonths(current, incoming) },
            onRefreshFailure = { _, _ ->
                sendEffect(PlayerProfileUiEffect.ShowToast(R.string.data_player_refresh_failed))
            },
            defaultPageSize = PLAYER_SCHEDULE_PAGE_SIZE,
        )
    }

    // Handlers here either change state directly, hand off to a paging controller, or emit an
    // effect. Any network work is launched in a coroutine, so none of these calls suspends.
    public override fun onEvent(event: PlayerProfileUiEvent) {
        when (event) {
            PlayerProfileUiEvent.Enter -> enter()
            is PlayerProfileUiEvent.TabVisible -> onTabVisible(event.tab)
            PlayerProfileUiEvent.RetryPage -> retryPage()
            // A follow tap only asks for login. The follow request itself is sent when
            // FollowConfirmed arrives.
            PlayerProfileUiEvent.FollowClick -> emitEffect(PlayerProfileUiEffect.RequireLogin)
            PlayerProfileUiEvent.FollowConfirmed -> toggleFollow()
            PlayerProfileUiEvent.FollowHintCancelled -> onFollowHintCancelled()
            PlayerProfileUiEvent.RefreshDynamics -> refreshDynamics()
            PlayerProfileUiEvent.RetryCurrentMatch -> loadCurrentMatch()
            PlayerProfileUiEvent.NewsLoadMore -> newsPagingController.loadMore()
            PlayerProfileUiEvent.NewsRetryInitial -> newsPagingController.retryInitial()
            PlayerProfileUiEvent.NewsRetryLoadMore -> newsPagingController.retryLoadMore()
            // Flips the year dropdown. SelectYear and DismissYearMenu are what close it.
            PlayerProfileUiEvent.ToggleYearMenu -> setState { copy(yearMenuExpanded = !yearMenuExpanded) }
            PlayerProfileUiEvent.DismissYearMenu -> setState { copy(yearMenuExpanded = false) }
            is PlayerProfileUiEvent.SelectYear -> selectYear(event.year)
            PlayerProfileUiEvent.PreviousYear -> selectAdjacentYear(older = true)
            PlayerProfileUiEvent.NextYear -> selectAdjacentYear(older = false)
            PlayerProfileUiEvent.ScheduleLoadMore -> schedulePagingController.loadMore()
            PlayerProfileUiEvent.ScheduleRefresh -> schedulePagingController.refresh()
            PlayerProfileUiEvent.ScheduleRetryInitial -> schedulePagingController.retryInitial()
            PlayerProfileUiEvent.ScheduleRetryLoadMore -> schedulePagingController.retryLoadMore()
            is PlayerProfileUiEvent.ScheduleSearchQueryChanged ->
                onScheduleSearchQueryChanged(event.query)
            is PlayerProfileUiEvent.SelectGameType -> setState { copy(selectedGameType = event.type) }
            // Passing force skips the statsLoaded check, so stats reload even after an earlier
            // attempt has finished.
            PlayerProfileUiEvent.RetryStats -> loadStats(force = true)
            PlayerProfileUiEvent.BackClick -> emitEffect(PlayerProfileUiEffect.NavigateBack)
            PlayerProfileUiEvent.PkClick -> emitEffect(
                PlayerProfileUiEffect.OpenPk(
                    playerId = state.value.playerId,
                    playerName = state.value.profile?.name.orEmpty(),
                ),
            )
            PlayerProfileUiEvent.BestRankClick -> emitEffect(
                PlayerProfileUiEffect.OpenPlayerRankHistory(
                    playerId = state.value.playerId,
                    playerName = state.value.profile?.name.orEmpty(),
                    avatarUrl = state.value.profile?.avatarUrl.orEmpty(),
                ),
            )
            is PlayerProfileUiEvent.CurrentMatchClick -> {
                // Reporting runs first and reads currentMatch from state. If no current match
                // exists, it does nothing, and openCurrentMatch does nothing either.
                reportCurrentMatchInteraction(autoPlayLive = event.autoPlayLive)
                openCurrentMatch(autoPlayLive = event.autoPlayLive)
            }
            is PlayerProfileUiEvent.ScheduleMatchClicked -> {
                reportScheduleMatchInteraction(
                    matchId = event.matchId,
                    autoPlayReplay = event.autoPlayReplay,
                    autoPlayLive = event.autoPlayLive,
                )
                openScheduleMatch(
                    matchId = event.matchId,
                    autoPlayReplay = event.autoPlayReplay,
                    autoPlayLive = event.autoPlayLive,
                )
            }
            is PlayerProfileUiEvent.ScheduleReservationClicked ->
                toggleScheduleReservation(event.matchId)
            PlayerProfileUiEvent.SubscribeHintConfirmed -> onSubscribeHintConfirmed()
            PlayerProfileUiEvent.SubscribeHintCancelled -> onSubscribeHintCancelled()
            is PlayerProfileUiEvent.NewsClick -> {
                reportNewsClick(newsId = event.newsId, contentType = event.contentType)
                // Content type 1 opens the video player, with the trimmed player name passed
                // along. Every other value opens the article screen.
                if (event.contentType == 1) {
                    emitEffect(
                        PlayerProfileUiEffect.OpenVideoPlayer(
                            contentId = event.newsId,
                            playerName = state.value.profile?.name.orEmpty().trim(),
                        ),
                    )
                } else {
                    emitEffect(PlayerProfileUiEffect.OpenNews(event.newsId))
                }
            }
            is PlayerProfileUiEvent.NewsExposed ->
                reportNewsExposure(newsId = event.newsId, exposureDurationSec = event.exposureDurationSec)
            is PlayerProfileUiEvent.CurrentMatchExposed ->
                state.value.currentMatch?.reportMatchExposure(event.exposureDurationSec)
            is PlayerProfileUiEvent.ScheduleMatchExposed -> findScheduleMatch(event.matchId)
                ?.reportMatchExposure(event.exposureDurationSec)
            is PlayerProfileUiEvent.PlayerClick -> openPlayer(event.playerId)
        }
    }

    // Public entry for the screen; it goes through the same Enter event so the once-only check in
    // enter() applies.
    public fun onEnter() {
        onEvent(PlayerProfileUiEvent.Enter)
    }

    // With an initial profile, the profile fetch is skipped, and news start only if that profile
    // has a non-blank name. The current match is loaded in both cases.
    private fun enter() {
        if (entered) return
        entered = true
        if (state.value.profile == null) {
            loadProfile()
        } else {
            if (!state.value.profile?.name.orEmpty().isBlank()) {
                newsPagingController.enter()
            }
        }
        loadCurrentMatch()
    }

    // The schedule and stats are loaded only when their tab first becomes visible. Dynamics and
    // Info need nothing extra here, because enter() already started the current match and news.
    private fun onTabVisible(tab: PlayerProfileTab) {
        if (state.value.selectedTab != tab) {
            setState { copy(selectedTab = tab) }
        }
        when (tab) {
            PlayerProfileTab.Dynamics -> Unit
            PlayerProfileTab.Schedule -> schedulePagingController.enter()
            PlayerProfileTab.Data -> loadStats(force = false)
            PlayerProfileTab.Info -> Unit
        }
    }

    // Retries only the profile and the current match. News and schedule have their own retry
    // events.
    private fun retryPage() {
        loadProfile()
        loadCurrentMatch()
    }

    private fun loadProfile() {
        if (state.value.profileLoading) return
        viewModelScope.launch {
            // profileLoading is raised only while no profile is shown. A reload over existing
            // content therefore keeps that content visible instead of showing a loading state.
            setState {
                copy(
                    profileLoading = profile == null,
                    profileError = null,
                )
            }
            when (val result = repository.loadPlayerProfile(playerId)) {
                is AppResult.Success -> {
                    // The old name is read before setState replaces the profile, so it can be
                    // compared with the new one below.
                    val previousName = state.value.profile?.name.orEmpty().trim()
                    val nextName = result.value?.name.orEmpty().trim()
                    setState {
                        copy(
                            profileLoading = false,
                            profile = result.value,
                            honorItems = result.value?.honors.orEmpty().mapIndexed { index, honor ->
                                honor.toPlayerHonorUiItem(index)
                            },
                            profileError = null,
                        )
                    }
                    // News are keyed by the player name, so a changed name invalidates the loaded pages.
                    if (nextName.isBlank()) {
                        // A blank name cannot key a news request, so news are reset to an empty
                        // page and the controller is not entered.
                        newsPagingController.replaceState(PagedListUiState(pageSize = PLAYER_NEWS_PAGE_SIZE))
                    } else {
                        if (previousName != nextName) {
                            // If the name changed, the old pages are dropped before enter() loads
                            // again. If it is the same, enter() runs on the pages already held.
                            newsPagingController.replaceState(PagedListUiState(pageSize = PLAYER_NEWS_PAGE_SIZE))
                        }
                        newsPagingController.enter()
                    }
                }
                is AppResult.Failure -> {
                    // On failure the previous profile, if any, stays in state next to the error.
                    setState { copy(profileLoading = false, profileError = result.error) }
                }
            }
        }
    }

    // hadContent is captured before the request. A failure then shows a toast only if a match was
    // already on screen; otherwise only currentMatchError is set, for the error view.
    private fun loadCurrentMatch() {
        if (state.value.currentMatchLoading) return
        val hadContent = state.value.currentMatch != null
        viewModelScope.launch {
            // As with the profile, the loading flag is raised only when there is no match yet, so
            // a refresh keeps the old match visible.
            setState {
                copy(
                    currentMatchLoading = currentMatch == null,
                    currentMatchError = null,
                )
            }
            when (val result = repository.loadPlayerCurrentMatch(playerId)) {
                is AppResult.Success -> {
                    setState {
                        copy(
                            currentMatch = result.value,
                            currentMatchLoading = false,
                            currentMatchError = null,
                        )
                    }
                }
                is AppResult.Failure -> {
                    setState { copy(currentMatchLoading = false, currentMatchError = result.error) }
                    if (hadContent) {
                        sendEffect(PlayerProfileUiEffect.ShowToast(R.string.data_player_refresh_failed))
                    }
                }
            }
        }
    }

    // Pull-to-refresh of the Dynamics tab. News are refreshed only when a non-blank name can key
    // them.
    private fun refreshDynamics() {
        loadCurrentMatch()
        if (!state.value.profile?.name.orEmpty().isBlank()) {
            newsPagingController.refresh()
        }
    }

    // Needs a loaded profile, and followSubmitting blocks a second submission. current is the
    // snapshot that the rollback and the transition check below rely on.
    private fun toggleFollow() {
        val current = state.value.profile ?: return
        if (state.value.followSubmitting) return
        val targetFollowing = !current.isFollowing
        // Optimistic update, rolled back on failure.
        setState {
            copy(
                followSubmitting = true,
                profile = current.copy(isFollowing = targetFollowing),
            )
        }
        viewModelScope.launch {
            // The toggle call carries no target state. Its result is the resulting following flag,
            // and it overwrites the optimistic value set above.
            when (val result = repository.togglePlayerFollow(playerId)) {
                is AppResult.Success -> {
                    setState {
                        copy(
                            followSubmitting = false,
                            profile = profile?.copy(isFollowing = result.value),
                        )
                    }
                    // Only a change from not following to following counts. Analytics are sent
                    // only when the name is non-blank, and the follow hint is consumed; if there
                    // is no hint store, no dialog is shown.
                    if (result.value && !current.isFollowing) {
                        val playerName = state.value.profile?.name.orEmpty()
                        if (playerName.isNotBlank()) {
                            UmengTrack.playerFollow(
                                playerId = playerId,
                                playerName = playerName,
                                sourcePage = "player_detail",
                            )
                        }
                        val shouldShowDialog = RepositoryProvider.subscriptionHintStore
                            ?.consumePlayerFollowHint()
                            ?: false
                        if (shouldShowDialog) {
                            sendEffect(PlayerProfileUiEffect.ShowFollowHintDialog)
                        }
                    }
                }
                is AppResult.Failure -> {
                    setState {
                        // The rollback uses the snapshot's value, not a flip of the current state,
                        // so repeated failures cannot drift.
                        copy(
                            followSubmitting = false,
                            profile = profile?.copy(isFollowing = current.isFollowing),
                        )
                    }
                    sendEffect(PlayerProfileUiEffect.ShowToast(R.string.data_player_follow_failed))
                }
            }
        }
    }

    // Cancelling the hint after a successful follow calls toggleFollow again, which flips the
    // profile back. For example, following becomes true and then is sent back to false, and the
    // hint is reset so it can be shown again.
    private fun onFollowHintCancelled() {
        RepositoryProvider.subscriptionHintStore?.resetPlayerFollowHint()
        toggleFollow()
    }

    // Years outside availableYears are ignored. Choosing the year already selected only closes the
    // menu.
    private fun selectYear(year: Int) {
        if (year !in state.value.availableYears) return
        if (state.value.selectedYear == year) {
            setState { copy(yearMenuExpanded = false) }
            return
        }
        setState {
            copy(
                selectedYear = year,
                yearMenuExpanded = false,
            )
        }
        // The key also includes the current search text, so each combination of year and search
        // keeps its own loaded pages. When none is cached, a fresh empty state with the schedule
        // page size is used.
        val cacheKey = schedulePageCacheKey(year, state.value.schedulePlayerName)
        schedulePagingController.replaceState(
            state.value.schedulePages[cacheKey] ?: PagedListUiState(pageSize = PLAYER_SCHEDULE_PAGE_SIZE),
        )
        schedulePagingController.enter()
    }

    // The text is stored at once so the field shows every keystroke. The reload waits
    // SCHEDULE_SEARCH_DEBOUNCE_MS. For example, typing "A" and then "An" within 300 ms cancels the
    // first job, and only "An" reloads.
    private fun onScheduleSearchQueryChanged(query: String) {
        setState { copy(schedulePlayerName = query) }
        scheduleSearchJob?.cancel()
        // Debounce typing; reload only if the query is still current.
        scheduleSearchJob = viewModelScope.launch {
            delay(SCHEDULE_SEARCH_DEBOUNCE_MS)
            if (state.value.schedulePlayerName != query) return@launch
            schedulePagingController.reloadQuietly()
        }
    }

    // Older years sit at higher indexes. For example, with [2025, 2024, 2023] and 2024 selected,
    // PreviousYear picks 2023 and NextYear picks 2025. At either end getOrNull returns null, and
    // nothing happens.
    private fun selectAdjacentYear(older: Boolean) {
        val years = state.value.availableYears
        val currentIndex = years.indexOf(state.value.selectedYear)
        if (currentIndex < 0) return
        val targetIndex = if (older) currentIndex + 1 else currentIndex - 1
        years.getOrNull(targetIndex)?.let(::selectYear)
    }

    // statsLoading is raised synchronously, before launch, so a second call made right away is
    // already blocked. statsLoaded is also set on failure, so revisiting the Data tab does not
    // retry; only RetryStats does.
    private fun loadStats(force: Boolean) {
        if (state.value.statsLoading || (!force && state.value.statsLoaded)) return
        setState { copy(statsLoading = true, statsError = null) }
        viewModelScope.launch {
            when (val result = repository.loadPlayerStats(playerId)) {
                is AppResult.Success -> {
                    setState {
                        copy(
                            stats = result.value,
                            statsLoading = false,
                            statsLoaded = true,
                            statsError = null,
                        )
                    }
                }
                is AppResult.Failure -> {
                    setState {
                        copy(
                            statsLoading = false,
                            statsLoaded = true,
                            statsError = result.error,
                        )
                    }
                }
            }
        }
    }

    // A missing current match, or one with a blank id, opens nothing.
    private fun openCurrentMatch(autoPlayLive: Boolean) {
        state.value.currentMatch?.takeIf { it.id.isNotBlank() }?.let { match ->
            emitEffect(
                PlayerProfileUiEffect.OpenMatch(
                    matchId = match.id,
                    autoPlayLive = autoPlayLive,
                ),
            )
        }
    }

    private fun openScheduleMatch(
        matchId: String,
        autoPlayReplay: Boolean,
        autoPlayLive: Boolean,
    ) {
        if (matchId.isBlank()) return
        emitEffect(
            PlayerProfileUiEffect.OpenMatch(
                matchId = matchId,
                autoPlayReplay = autoPlayReplay,
                autoPlayLive = autoPlayLive,
            ),
        )
    }

    // The guards run in order: no hint may be pending, the match must be in the current schedule
    // page, it must be Upcoming, and its id must not already be in flight.
    private fun toggleScheduleReservation(matchId: String) {
        if (pendingSubscribeHintMatchId != null) return
        val match = findScheduleMatch(matchId) ?: return
        if (match.status != MatchStatus.Upcoming || !pendingReservationIds.add(matchId)) return
        val currentReserved = match.reserved
        // The hint is consumed only when reserving, never when cancelling. If a dialog is shown,
        // the id is released from pendingReservationIds so that the confirm path can add it again
        // and proceed.
        if (!currentReserved) {
            val shouldShowDialog = RepositoryProvider.subscriptionHintStore
                ?.consumeMatchReservationHint()
                ?: false
            if (shouldShowDialog) {
                pendingReservationIds.remove(matchId)
                pendingSubscribeHintMatchId = matchId
                emitEffect(PlayerProfileUiEffect.ShowSubscribeHintDialog)
                return
            }
        }
        // Optimistic flip. submitting marks the row while the request runs.
        updateScheduleMatchReservationState(
            matchId = matchId,
            reserved = !currentReserved,
            submitting = true,
        )
        viewModelScope.launch {
            when (val result = matchRepository.toggleMatchReservation(matchId)) {
                is AppResult.Success -> {
                    // The server's value is applied instead of the optimistic one, and the toast
                    // text follows that value.
                    pendingReservationIds.remove(matchId)
                    updateScheduleMatchReservationState(
                        matchId = matchId,
                        reserved = result.value,
                        submitting = false,
                    )
                    emitEffect(
                        PlayerProfileUiEffect.ShowToast(
                            if (result.value) {
                                R.string.data_booking_success
                            } else {
                                R.string.data_booking_cancelled
                            },
                        ),
                    )
                    if (result.value) {
                        // match is the snapshot taken before the request; it is used only to
                        // report the reservation.
                        match.reportMatchReserveSuccess()
                        emitEffect(PlayerProfileUiEffect.VibrateReservationSuccess)
                    }
                }
                is AppResult.Failure -> {
                    // The row returns to the reserved state captured before the tap. The toast may
                    // carry a business message from the error.
                    pendingReservationIds.remove(matchId)
                    updateScheduleMatchReservationState(
                        matchId = matchId,
                        reserved = currentReserved,
                        submitting = false,
                    )
                    emitEffect(result.error.toPlayerReservationToastEffect())
                }
            }
        }
    }

    // Only news items still present in newsPage are reported. The content type comes from the
    // stored item, whereas the click report uses the type carried by the event.
    private fun reportNewsExposure(newsId: String, exposureDurationSec: Int) {
        val item = state.value.newsPage.items.firstOrNull { it.id == newsId } ?: return
        UmengTrack.contentExposure(
            contentId = item.id,
            contentType = item.umengContentType(),
            categoryId = "全部",
            exposureDurationSec = exposureDurationSec,
        )
    }

    private fun reportNewsClick(newsId: String, contentType: Int) {
        UmengTrack.contentClick(
            contentId = newsId,
            contentType = if (contentType == 1) "video" else "article",
            categoryId = "全部",
            sourcePage = "player_detail",
        )
    }

    // A live tap and a plain card tap are reported as different analytics events for the same
    // match.
    private fun reportCurrentMatchInteraction(autoPlayLive: Boolean) {
        val match = state.value.currentMatch ?: return
        if (autoPlayLive) {
            match.reportLiveClick(sourcePage = "player_detail")
        } else {
            match.reportMatchClick(sourcePage = "player_detail")
        }
    }

    private fun reportScheduleMatchInteraction(
        matchId: String,
        autoPlayReplay: Boolean,
        autoPlayLive: Boolean,
    ) {
        val match = findScheduleMatch(matchId) ?: return
        // When both flags are set, the replay report wins over the live report.
        when {
            autoPlayReplay -> match.reportMatchVideoClick(sourcePage = "player_detail")
            autoPlayLive -> match.reportLiveClick(sourcePage = "player_detail")
            else -> match.reportMatchClick(sourcePage = "player_detail")
        }
    }

    // The pending id is cleared before toggleScheduleReservation runs again, because that method
    // returns at once while any hint is pending.
    private fun onSubscribeHintConfirmed() {
        val matchId = pendingSubscribeHintMatchId ?: return
        pendingSubscribeHintMatchId = null
        toggleScheduleReservation(matchId)
    }

    // Cancelling drops the deferred reservation without a request and resets the reservation hint.
    private fun onSubscribeHintCancelled() {
        if (pendingSubscribeHintMatchId == null) return
        pendingSubscribeHintMatchId = null
        RepositoryProvider.subscriptionHintStore?.resetMatchReservationHint()
    }

    // Searches only the page of the current year and search text. A match held only in another
    // cached page is not found, so its exposure, report and reservation taps are ignored.
    private fun findScheduleMatch(matchId: String): BilliardMatchListItemUiModel? {
        return state.value.schedulePage.items
            .asSequence()
            .flatMap { month -> month.matches.asSequence() }
            .firstOrNull { match -> match.id == matchId }
    }

    // Every month is rebuilt, and only matches with the given id are replaced. The result is
    // written under the current cache key. If the id is absent, the same matches are stored again
    // unchanged.
    private fun updateScheduleMatchReservationState(
        matchId: String,
        reserved: Boolean,
        submitting: Boolean,
    ) {
        val cacheKey = schedulePageCacheKey(state.value.selectedYear, state.value.schedulePlayerName)
        val page = state.value.schedulePage
        val updatedItems = page.items.map { month ->
            month.copy(
                matches = month.matches.map { match ->
                    if (match.id == matchId) {
                        match.copy(reserved = reserved, reservationSubmitting = submitting)
                    } else {
                        match
                    }
                },
            )
        }
        setState {
            copy(
                schedulePages = schedulePages + (cacheKey to page.copy(items = updatedItems)),
            )
        }
    }

    // Taps on the player already shown are ignored. A blank id shows a toast instead of opening a
    // profile.
    private fun openPlayer(targetPlayerId: String) {
        if (targetPlayerId == playerId) return
        if (targetPlayerId.isBlank()) {
            emitEffect(PlayerProfileUiEffect.ShowToast(R.string.data_player_profile_fetching))
            return
        }
        emitEffect(PlayerProfileUiEffect.OpenPlayer(targetPlayerId))
    }

    // Wraps sendEffect in a coroutine so that the non-suspending event handlers can send effects.
    internal fun emitEffect(effect: PlayerProfileUiEffect) {
        viewModelScope.launch { sendEffect(effect) }
    }

    public companion object {
        /**
         * currentYear is not passed here, so the ViewModel uses the constructor default,
         * currentCalendarYear().
         */
        public fun factory(
            repository: DataRepository,
            playerId: String,
            initialProfile: PlayerProfile? = null,
            matchRepository: MatchRepository = RepositoryProvider.matchRepository,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because modelClass is ignored and this ViewModel is always
            // built.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                PlayerProfileViewModel(
                    repository = repository,
                    playerId = playerId,
                    initialProfile = initialProfile,
                    matchRepository = matchRepository,
                ) as T
        }
    }
}

/*
 * Converts repository news and schedule data into the player-profile screen's UI models. News
 * summaries become PlayerNewsUi with a resolved cover and a relative time. Schedule months become
 * PlayerScheduleMonthUi rows with normalized dates, clock times, tournament labels and scores.
 * Paged results are mapped item by item while their paging fields are kept, and
 * mergeScheduleMonths folds each newly loaded page into the months already held.
 */


private const val SCHEDULE_SEARCH_DEBOUNCE_MS = 300L

private const val PLAYER_PROFILE_CONTENT_CATEGORY = "全部"

/**
 * The name is trimmed, so year 2024 with "Ann " or "Ann" gives the same key "2024|Ann".
 */
fun schedulePageCacheKey(
    year: Int,
    playerName: String,
): String = "$year|${playerName.trim()}"

private const val PLAYER_NEWS_PAGE_SIZE = 10

private const val PLAYER_SCHEDULE_PAGE_SIZE = 10

/**
 * Only contentType 1 is reported as "video"; every other value counts as "article".
 */
internal fun PlayerNewsUi.umengContentType(): String =
    if (contentType == 1) "video" else "article"

/**
 * The toast always uses the booking-failed text. userFacingBizMessageOrNull supplies the error's
 * business message when one exists.
 */
internal fun AppError.toPlayerReservationToastEffect(): PlayerProfileUiEffect.ShowToast =
    PlayerProfileUiEffect.ShowToast(R.string.data_booking_failed, userFacingBizMessageOrNull())

/**
 * covers are resolved first, so a non-empty resolved list decides the cover before coverUrl is
 * consulted.
 */
internal fun NewsSummary.toPlayerNewsUi(): PlayerNewsUi {
    val coverImages = resolveNewsCoverImages(covers)
    // The cover falls back from the first resolved cover image, to the validated coverUrl, to an
    // empty string, so coverImage is never null.
    return PlayerNewsUi(
        id = id,
        title = title,
        coverImage = coverImages.firstOrNull() ?: RemoteMediaUrls.validatedOrNull(coverUrl) ?: "",
        coverImages = coverImages,
        publishTime = relativeTime(publishTime),
        contentType = contentType,
        commentCount = commentCount,
        readCount = readCount,
    )
}

/**
 * Only a Success has its items mapped; a Failure is returned as it is.
 */
/**
 * Only items are transformed; pageNum, pageSize, total and hasMore are copied so paging continues
 * from the same position.
 */
internal fun <T, R> PagedResult<T>.mapItems(mapper: (T) -> R): PagedResult<R> =
    PagedResult(
        items = items.map(mapper),
        pageNum = pageNum,
        pageSize = pageSize,
        total = total,
        hasMore = hasMore,
    )

// Months keep their first-seen order; matches of the same month are combined without duplicate ids.
internal fun mergeScheduleMonths(
    existing: List<PlayerScheduleMonthUi>,
    incoming: List<PlayerScheduleMonthUi>,
): List<PlayerScheduleMonthUi> {
    // A linked map keeps insertion order, so existing months stay ahead of new ones: existing
    // [Mar(a)] plus incoming [Mar(a,b), Apr(c)] gives [Mar(a,b), Apr(c)].
    val byMonth = linkedMapOf<String, PlayerScheduleMonthUi>()
    (existing + incoming).forEach { month ->
        val prev = byMonth[month.month]
        byMonth[month.month] = if (prev == null) {
            month
        } else {
            // distinctBy keeps the first occurrence, so an already held match wins over an
            // incoming one with the same id.
            prev.copy(matches = (prev.matches + month.matches).distinctBy { it.id })
        }
    }
    // Months come out in first-seen order. A month that appears only in incoming pages is added
    // after all the existing months.
    return byMonth.values.toList()
}

internal fun PlayerScheduleMonth.toPlayerScheduleMonthUi(): PlayerScheduleMonthUi =
    PlayerScheduleMonthUi(
        month = month,
        matches = matches.map { entry ->
            val m = entry.match
            // Each repository match becomes one list row, and the player profile fields are copied
            // across unchanged.
            BilliardMatchListItemUiModel(
                id = m.id.ifBlank {
                    // A blank id is replaced by a key built from visible fields, so merging and
                    // reservation lookups still have an id. For example, month "March", date "3-5"
                    // and players "Ann" and "Bob" give "March_3-5_Ann_Bob".
                    listOf(month, entry.dateLabel, m.leftPlayer, m.rightPlayer).joinToString("_")
                },
                dateKey = formatPlayerHistoryDate(entry.dateLabel),
                dateHeaderLabel = month,
                time = formatPlayerHistoryClock(m.time),
                metaText = listOf(m.series, m.title, m.stage)
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .joinToString(" · "),
                leftName = m.leftPlayer,
                leftAvatarUrl = m.leftAvatarUrl,
                leftAvatarLabel = m.leftShortName.ifBlank { m.leftPlayer.take(1) },
                rightName = m.rightPlayer,
                rightAvatarUrl = m.rightAvatarUrl,
                rightAvatarLabel = m.rightShortName.ifBlank { m.rightPlayer.take(1) },
                scoreText = if (m.leftScore == null && m.rightScore == null) {
                    ""
                } else {
                    "${m.leftScore ?: ""}-${m.rightScore ?: ""}"
                },
                raceFormat = m.raceFormat,
                status = m.status,
                fetchingScore = m.fetchingScore,
                reserved = m.reserved,
                hasLive = m.hasLive,
                hasReplay = m.hasReplay,
                liveStarted = m.liveStarted,
                leftPlayerId = m.leftPlayerId,
                rightPlayerId = m.rightPlayerId,
                leftStrengthScore = m.leftStrengthScore,
                rightStrengthScore = m.rightStrengthScore,
            )
        },
    )

// Normalizes "M-D", "YYYY-M-D" or "YYYY/M/D" to "MM-DD"; other text is returned trimmed.
private fun formatPlayerHistoryDate(raw: String): String {
    // Trimming first lets padded values such as " 3-5 " match the anchored pattern.
    val trimmed = raw.trim()
    if (trimmed.isBlank()) return ""
    // The anchored check runs first, so a bare "3-5" becomes "03-05".
    Regex("""^\d{1,2}-\d{1,2}$""").find(trimmed)?.value?.let { value ->
        val parts = value.split('-')
        // Each part has at most two digits, so toInt cannot overflow. The values are not
        // range-checked, so "13-40" gives "13-40".
        return "%02d-%02d".format(parts[0].toInt(), parts[1].toInt())
    }
    // Month and day come from groups 2 and 3, so "2024/3/5" gives "03-05".
    Regex("""(\d{4})[-/](\d{1,2})[-/](\d{1,2})""").find(trimmed)?.let { match ->
        return "%02d-%02d".format(match.groupValues[2].toInt(), match.groupValues[3].toInt())
    }
    // This unanchored pattern takes the first M-D found inside longer text, so "Fri 3-5" gives
    // "03-05".
    Regex("""(\d{1,2})-(\d{1,2})""").find(trimmed)?.let { match ->
        return "%02d-%02d".format(match.groupValues[1].toInt(), match.groupValues[2].toInt())
    }
    // Text with no recognizable date, such as "TBD", is shown as it is, after trimming.
    return trimmed
}

// Normalizes "H:MM" or "H:MM:SS" to "HH:MM"; other text is returned trimmed.
private fun formatPlayerHistoryClock(raw: String): String {
    // A blank time gives an empty string, so no placeholder is shown.
    val trimmed = raw.trim()
    if (trimmed.isBlank()) return ""
    // Seconds are matched but dropped, so "9:05:30" gives "09:05"; the pattern is unanchored, so
    // the first time in the text is used.
    Regex("""(\d{1,2}):(\d{2})(?::\d{2})?""").find(trimmed)?.let { match ->
        return "%02d:%02d".format(match.groupValues[1].toInt(), match.groupValues[2].toInt())
    }
    // Text with no H:MM pattern, such as "TBD", is kept as given, after trimming.
    return trimmed
}
