/*
 * Drives the match schedule list: UI events enter through onEvent, schedule pages come from
 * MatchRepository, and every load merges battle groups into loadedGroups and rebuilds the date
 * sections in state with buildSections. Paging uses two cursors. The initial load sets both,
 * LoadEarlier prepends a page using the up cursor, and LoadLater appends one using the down
 * cursor. resetCursors must run before any reload that changes tab, platform or anchor. A tab
 * requested on entry while a load is running is parked and applied when the initial load finishes.
 * Reservations, clicks and exposures look up battles in loadedGroups, both for the hint flow and
 * for UmengTrack reports.
 */
package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.analytics.UmengStatusValues
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.DefaultDispatcherProvider
import com.brivirio.billiard.core.common.DispatcherProvider
import com.brivirio.billiard.core.data.repository.BattleScheduleGroup
import com.brivirio.billiard.core.data.repository.BattleScheduleV2Page
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.data.repository.MatchV2Request
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.core.ui.component.BilliardMatchBattleGroupUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.format.buildBilliardMatchDateHeaderUiModel
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.brivirio.billiard.feature.match.R
import kotlinx.coroutines.launch

/**
 * 赛事列表 ViewModel。
 *
 * 维护游标翻页、Tab 与平台筛选、待处理的 Tab 请求、分组展开及预约状态。
 */
class MatchViewModel(
    private val repository: MatchRepository,
    private val todayProvider: () -> String = ::currentIsoDate,
    private val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider,
) : MviViewModel<MatchUiState, MatchUiEvent, MatchUiEffect>(
    initialState = MatchUiState(),
) {

    /**
     * Keys that the Live-tab auto-expand rule itself added to expandedGroupKeys, so the next pass
     * removes only its own additions and leaves groups the user opened.
     */
    private var autoExpandedGroupKeys: Set<String> = emptySet()
    /**
     * Tab asked for by EnterWithTab while a schedule load was running. Only the latest request is
     * kept, and consumePendingTabRequest applies it when the initial load ends.
     */
    private var pendingTabRequest: MatchTab? = null
    /**
     * Match whose reservation waits on the subscribe hint dialog; while it is set, every
     * reservation tap is ignored.
     */
    private var pendingSubscribeHintMatchId: String? = null
    /**
     * Ids whose reservation toggle is being checked or is in flight; a failed add is what stops a
     * double tap from sending a second toggle.
     */
    private val pendingReservationIds = mutableSetOf<String>()
    /**
     * Groups accumulated from initial, earlier and later pages; sections, reserved flags and every
     * analytics lookup are rebuilt or resolved from this list, never from state.sections.
     */
    private var loadedGroups: List<BattleScheduleGroup> = emptyList()

    /**
     * Up cursor for pages before the oldest loaded group; onLoadEarlier needs both time and id to
     * be non-null, otherwise it returns without loading.
     */
    private var upCursorTime: String? = null
    private var upCursorId: String? = null
    /**
     * Down cursor for pages after the newest loaded group; onLoadLater needs both halves, just
     * like the up cursor.
     */
    private var downCursorTime: String? = null
    private var downCursorId: String? = null

    companion object {
        /**
         * Only the repository is injected here; the date source and dispatcher keep their
         * defaults.
         */
        fun factory(repository: MatchRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer { MatchViewModel(repository = repository) }
            }
    }

    override fun onEvent(event: MatchUiEvent) {
        when (event) {
            // Plain Enter loads at most once per ViewModel, while EnterWithTab may switch tab and
            // reload.
            MatchUiEvent.Enter -> onEnter(null)
            is MatchUiEvent.EnterWithTab -> onEnter(event.tab)
            is MatchUiEvent.SelectTab -> onSelectTab(event.tab)
            // Opening or closing the platform panel changes visibility only and triggers no
            // request.
            MatchUiEvent.TogglePlatformFilter -> setState { copy(isPlatformFilterVisible = !isPlatformFilterVisible) }
            is MatchUiEvent.SelectPlatform -> onSelectPlatform(event.index)
            is MatchUiEvent.ToggleGroupExpand -> onToggleGroupExpand(event.key)
            MatchUiEvent.RefreshToToday -> onRefreshToToday()
            MatchUiEvent.LoadEarlier -> onLoadEarlier()
            MatchUiEvent.LoadLater -> onLoadLater()
            // Retry events reuse the normal load functions, which clear the matching error before
            // requesting again.
            MatchUiEvent.RetryInitial -> onLoadInitial()
            MatchUiEvent.RetryEarlier -> onLoadEarlier()
            MatchUiEvent.RetryLater -> onLoadLater()
            is MatchUiEvent.MatchClicked -> onMatchClicked(event.matchId, event.playMediaDirectly)
            is MatchUiEvent.LiveClicked -> onLiveClicked(event.matchId)
            is MatchUiEvent.ReplayClicked -> onReplayClicked(event.matchId)
            is MatchUiEvent.PlayerClicked -> onPlayerClicked(event.playerId)
            is MatchUiEvent.ReservationClicked -> onReservationClicked(event.matchId)
            is MatchUiEvent.MatchExposed -> reportMatchExposure(event.matchId, event.exposureDurationSec)
            // Both hint outcomes only act when a reservation is waiting on the dialog.
            MatchUiEvent.SubscribeHintConfirmed -> onSubscribeHintConfirmed()
            MatchUiEvent.SubscribeHintCancelled -> onSubscribeHintCancelled()
        }
    }

    private fun onEnter(requestedTab: MatchTab?) {
        val safeRequestedTab = requestedTab
        if (safeRequestedTab != null) {
            onEnterWithRequestedTab(safeRequestedTab)
            return
        }
        // Re-entering the screen after data is loaded or while it loads keeps the current list and
        // paging position.
        if (state.value.hasLoaded || state.value.isInitialLoading) return
        // Platforms are fetched before the first request so currentSourcePlatform can see them; if
        // that fetch fails, the request goes out with no platform filter.
        viewModelScope.launch {
            loadPlatforms()
            onLoadInitial()
        }
    }

    // 进入时切到请求的 Tab 并重新加载；正在加载时先暂存请求，加载结束后再处理。
    private fun onEnterWithRequestedTab(requestedTab: MatchTab) {
        // Entering with the tab that is already shown and loaded keeps the list as it is.
        if (state.value.selectedTab == requestedTab && state.value.hasLoaded) return
        // An entry request during a load is stored instead of rejected, unlike a tab tap, so a
        // deep link is not lost.
        if (isScheduleLoading()) {
            pendingTabRequest = requestedTab
            return
        }
        setState { copy(selectedTab = requestedTab) }
        resetCursors()
        viewModelScope.launch {
            // Platforms are refetched only while the list is empty, e.g. on first entry or after
            // an earlier failure.
            if (state.value.platforms.isEmpty()) loadPlatforms()
            onLoadInitial()
        }
    }

    /**
     * Called at the end of every initial load, success or failure, after isInitialLoading is
     * cleared, so its own onLoadInitial passes the guard. Example: EnterWithTab(Live) arrives
     * while All loads, so pending becomes Live; when All finishes, All differs from Live, so Live
     * is selected, paging is reset and Live loads.
     */
    private fun consumePendingTabRequest() {
        val requested = pendingTabRequest ?: return
        pendingTabRequest = null
        if (state.value.selectedTab == requested && state.value.hasLoaded) return
        setState { copy(selectedTab = requested) }
        resetCursors()
        onLoadInitial()
    }

    /**
     * A failure is ignored, leaving the previous platform list, possibly empty.
     */
    private suspend fun loadPlatforms() {
        when (val result = repository.loadEventPlatforms()) {
            is AppResult.Success -> {
                setState { copy(platforms = result.value) }
            }
            is AppResult.Failure -> {}
        }
    }

    private fun currentSourcePlatform(): String? {
        // Null when the list is empty or the index is out of range, which sends the request
        // without a platform filter.
        return state.value.platforms.getOrNull(state.value.selectedPlatformIndex)?.code
    }

    /**
     * First value is hasLive, second is hasReplay; null means no constraint, so the All tab
     * filters on neither and Live sends (true, null).
     */
    private fun currentScheduleFilters(): Pair<Boolean?, Boolean?> {
        return when (state.value.selectedTab) {
            MatchTab.All -> Pair(null, null)
            MatchTab.Live -> Pair(true, null)
            MatchTab.Replay -> Pair(null, true)
        }
    }

    private fun onSelectTab(tab: MatchTab) {
        // Tapping the selected tab does nothing, and a tap during any load gets a wait toast
        // instead of being queued.
        if (tab == state.value.selectedTab) return
        if (isScheduleLoading()) {
            notifyLoadingInProgress()
            return
        }
        setState { copy(selectedTab = tab) }
        resetCursors()
        onLoadInitial()
    }

    /**
     * There is no same-index check, so picking the current platform again still resets and
     * reloads; the panel closes in both branches.
     */
    private fun onSelectPlatform(index: Int) {
        if (isScheduleLoading()) {
            setState { copy(isPlatformFilterVisible = false) }
            notifyLoadingInProgress()
            return
        }
        setState { copy(selectedPlatformIndex = index, isPlatformFilterVisible = false) }
        resetCursors()
        onLoadInitial()
    }

    /**
     * Only user expansion changes here; forceUnfoldedGroupKeys is kept separately and is not
     * touched.
     */
    private fun onToggleGroupExpand(key: String) {
        setState {
            val expandedKeys = if (expandedGroupKeys.contains(key)) {
                expandedGroupKeys - key
            } else {
                expandedGroupKeys + key
            }
            copy(expandedGroupKeys = expandedKeys)
        }
    }

    /**
     * Drops all paging state and reloads from a cursorless Initial request; onLoadInitial clears
     * isRefreshing on either outcome.
     */
    private fun onRefreshToToday() {
        if (isScheduleLoading()) {
            notifyLoadingInProgress()
            return
        }
        resetCursors()
        setState { copy(isRefreshing = true) }
        onLoadInitial()
    }

    /**
     * A tab, platform or refresh change during any of the three loads is refused because a late
     * page result would be merged into the list for the new filter.
     */
    private fun isScheduleLoading(): Boolean {
        val s = state.value
        return s.isInitialLoading || s.isLoadingEarlier || s.isLoadingLater
    }

    private fun notifyLoadingInProgress() {
        viewModelScope.launch {
            // The toast is sent from a coroutine in viewModelScope.
            sendEffect(MatchUiEffect.ShowToast(R.string.match_loading_please_wait))
        }
    }

    /**
     * Clears cursors, loaded groups and expansion bookkeeping, but keeps the selected tab,
     * platform, platform list, isRefreshing and initialError. Setting hasLoaded false also lets a
     * later entry or pending tab request with the same tab reload.
     */
    private fun resetCursors() {
        upCursorTime = null
        upCursorId = null
        downCursorTime = null
        downCursorId = null
        loadedGroups = emptyList()
        autoExpandedGroupKeys = emptySet()
        setState {
            copy(
                sections = emptyList(),
                expandedGroupKeys = emptySet(),
                forceUnfoldedGroupKeys = emptySet(),
                hasLoaded = false,
                isEarlierEndReached = false,
                isLaterEndReached = false,
                earlierError = null,
                laterError = null,
            )
        }
    }

    private fun onLoadInitial() {
        // Only a second initial load is blocked here; callers check isScheduleLoading before
        // starting it, so it does not overlap earlier or later loads.
        if (state.value.isInitialLoading) return
        setState { copy(isInitialLoading = true, initialError = null) }
        viewModelScope.launch {
            // Tab and platform are read when the coroutine runs, after the caller's setState, so
            // the request uses the new selection.
            val (liveOnly, replayOnly) = currentScheduleFilters()
            val request = MatchV2Request.Initial(
                hasLive = liveOnly,
                hasReplay = replayOnly,
                sourcePlatform = currentSourcePlatform(),
            )
            when (val result = repository.loadMatchesPageV2(request)) {
                is AppResult.Success -> {
                    val page = result.value
                    updateCursors(page, CursorScope.Initial)
                    // An initial page replaces the loaded groups; nothing from before is merged.
                    loadedGroups = page.groups
                    setState {
                        copy(
                            sections = buildSections(
                                groups = loadedGroups,
                                today = todayProvider(),
                                reservationSubmittingIds = reservationSubmittingIds,
                            ),
                            hasLoaded = true,
                            isInitialLoading = false,
                            isEarlierEndReached = page.upCursorTime == null,
                            isLaterEndReached = page.downCursorTime == null,
                            isRefreshing = false,
                        )
                    }
                    // Expand rules run after sections are written because auto-expand reads the
                    // group keys from state.sections.
                    applyGroupExpandRules()
                }
                is AppResult.Failure -> {
                    // On failure the sections are left as they were, which is empty after a reset,
                    // and the cursors stay unchanged.
                    setState {
                        copy(
                            initialError = result.error,
                            isInitialLoading = false,
                            isRefreshing = false,
                        )
                    }
                }
            }
            // Runs after both branches so a parked tab request is applied even when this load
            // failed.
            consumePendingTabRequest()
        }
    }

    private fun onLoadEarlier() {
        val s = state.value
        // The end flag and the cursor checks return silently, without setting a loading flag or an
        // error.
        if (s.isLoadingEarlier || s.isEarlierEndReached) return
        val cursorTime = upCursorTime ?: return
        val cursorId = upCursorId ?: return
        setState { copy(isLoadingEarlier = true, earlierError = null) }
        viewModelScope.launch {
            val (liveOnly, replayOnly) = currentScheduleFilters()
            val request = MatchV2Request.Earlier(
                cursorTime = cursorTime,
                cursorId = cursorId,
                hasLive = liveOnly,
                hasReplay = replayOnly,
                sourcePlatform = currentSourcePlatform(),
            )
            when (val result = repository.loadMatchesPageV2(request)) {
                is AppResult.Success -> {
                    val page = result.value
                    // Only the up cursor moves; the down cursor from earlier loads stays valid.
                    updateCursors(page, CursorScope.Up)
                    // The new page goes first so older dates come before loaded ones. For a group
                    // key present in both lists, the page's battles come first and loaded ones not
                    // already present follow.
                    loadedGroups = mergeGroups(page.groups, loadedGroups)
                    setState {
                        copy(
                            sections = buildSections(
                                groups = loadedGroups,
                                today = todayProvider(),
                                reservationSubmittingIds = reservationSubmittingIds,
                            ),
                            isLoadingEarlier = false,
                            isEarlierEndReached = page.upCursorTime == null,
                        )
                    }
                    applyGroupExpandRules()
                }
                is AppResult.Failure -> {
                    // The cursor is kept, so RetryEarlier asks for the same page again.
                    setState { copy(earlierError = result.error, isLoadingEarlier = false) }
                }
            }
        }
    }

    private fun onLoadLater() {
        val s = state.value
        // Same guards as onLoadEarlier, applied to the down cursor and the later end.
        if (s.isLoadingLater || s.isLaterEndReached) return
        val cursorTime = downCursorTime ?: return
        val cursorId = downCursorId ?: return
        setState { copy(isLoadingLater = true, laterError = null) }
        viewModelScope.launch {
            val (liveOnly, replayOnly) = currentScheduleFilters()
            val request = MatchV2Request.Later(
                cursorTime = cursorTime,
                cursorId = cursorId,
                hasLive = liveOnly,
                hasReplay = replayOnly,
                sourcePlatform = currentSourcePlatform(),
            )
            when (val result = repository.loadMatchesPageV2(request)) {
                is AppResult.Success -> {
                    val page = result.value
                    updateCursors(page, CursorScope.Down)
                    // Loaded groups stay first and the new page is appended after them; a shared
                    // group gains only battles it lacks.
                    loadedGroups = mergeGroups(loadedGroups, page.groups)
                    setState {
                        copy(
                            sections = buildSections(
                                groups = loadedGroups,
                                today = todayProvider(),
                                reservationSubmittingIds = reservationSubmittingIds,
                            ),
                            isLoadingLater = false,
                            isLaterEndReached = page.downCursorTime == null,
                        )
                    }
                    applyGroupExpandRules()
                }
                is AppResult.Failure -> {
                    // As with earlier pages, the down cursor is untouched so RetryLater repeats
                    // the request.
                    setState { copy(laterError = result.error, isLoadingLater = false) }
                }
            }
        }
    }

    /**
     * Initial replaces both cursors; Up and Down move only their own side, so paging one way never
     * resets the other.
     */
    private fun updateCursors(page: BattleScheduleV2Page, scope: CursorScope) {
        when (scope) {
            CursorScope.Initial -> {
                upCursorTime = page.upCursorTime
                upCursorId = page.upCursorId
                downCursorTime = page.downCursorTime
                downCursorId = page.downCursorId
            }
            CursorScope.Up -> {
                upCursorTime = page.upCursorTime
                upCursorId = page.upCursorId
            }
            CursorScope.Down -> {
                downCursorTime = page.downCursorTime
                downCursorId = page.downCursorId
            }
        }
    }

    private fun onMatchClicked(matchId: String, playMediaDirectly: Boolean) {
        // Blank ids are dropped before analytics and navigation.
        if (matchId.isBlank()) return
        // playMediaDirectly is passed on as autoPlayLive.
        reportMatchClick(matchId)
        viewModelScope.launch {
            sendEffect(
                MatchUiEffect.OpenMatchDetail(
                    matchId = matchId,
                    autoPlayLive = playMediaDirectly,
                )
            )
        }
    }

    private fun onLiveClicked(matchId: String) {
        if (matchId.isBlank()) return
        // A live tap always opens the detail page with live autoplay.
        reportLiveClick(matchId)
        viewModelScope.launch {
            sendEffect(
                MatchUiEffect.OpenMatchDetail(
                    matchId = matchId,
                    autoPlayLive = true,
                )
            )
        }
    }

    private fun onReplayClicked(matchId: String) {
        if (matchId.isBlank()) return
        // A replay tap turns on replay autoplay and sets autoPlayLive to false.
        reportReplayClick(matchId)
        viewModelScope.launch {
            sendEffect(
                MatchUiEffect.OpenMatchDetail(
                    matchId = matchId,
                    autoPlayReplay = true,
                    autoPlayLive = false,
                )
            )
        }
    }

    private fun onPlayerClicked(playerId: String) {
        if (playerId.isBlank()) return
        reportPlayerClick(playerId)
        viewModelScope.launch {
            sendEffect(MatchUiEffect.OpenPlayerProfile(playerId))
        }
    }

    private fun battleStatus(matchId: String): MatchStatus? {
        return loadedGroups.asSequence()
            .flatMap { it.battles.asSequence() }
            .firstOrNull { it.id == matchId }
            ?.status
    }

    private fun onReservationClicked(matchId: String) {
        // While the hint dialog is open for any match, all reservation taps are ignored.
        if (pendingSubscribeHintMatchId != null) return
        // Only battles in loaded groups that are still Upcoming can be toggled.
        val battle = loadedGroups.flatMap { it.battles }.firstOrNull { it.id == matchId } ?: return
        if (battle.status != MatchStatus.Upcoming) return
        // If the id is already pending, this tap is a duplicate and is dropped.
        if (!pendingReservationIds.add(matchId)) return
        // The hint is considered only when reserving, not when cancelling; with no hint store, or
        // a store that does not return true, the toggle goes straight out.
        val shouldShowHint = !battle.reserved &&
            RepositoryProvider.subscriptionHintStore?.consumeMatchReservationHint() == true
        if (shouldShowHint) {
            // The id is released before showing the dialog so the re-run after confirmation can
            // add it again.
            pendingReservationIds.remove(matchId)
            pendingSubscribeHintMatchId = matchId
            viewModelScope.launch {
                sendEffect(MatchUiEffect.ShowSubscribeHintDialog)
            }
            return
        }

        // The submitting id goes into state and sections are rebuilt so the item shows its
        // in-progress flag during the request.
        setState { copy(reservationSubmittingIds = reservationSubmittingIds + matchId) }
        rebuildSections()
        viewModelScope.launch {
            when (val result = repository.toggleMatchReservation(matchId)) {
                is AppResult.Success -> {
                    // result.value is the new reserved state: true means reserved, false means
                    // cancelled.
                    reportReservation(matchId, if (result.value) "reserve" else "cancel", "success")
                    pendingReservationIds.remove(matchId)
                    // loadedGroups is updated before rebuildSections so the list shows the new
                    // reserved flag.
                    updateBattleReserved(matchId = matchId, reserved = result.value)
                    setState { copy(reservationSubmittingIds = reservationSubmittingIds - matchId) }
                    rebuildSections()
                    sendEffect(
                        MatchUiEffect.ShowToast(
                            if (result.value) {
                                R.string.match_booking_success
                            } else {
                                R.string.match_booking_cancelled
                            }
                        )
                    )

                    if (result.value) {
                        sendEffect(MatchUiEffect.VibrateReservationSuccess)
                        // Vibration and the notification-permission request follow a new
                        // reservation only, never a cancellation.
                        sendEffect(MatchUiEffect.RequestNotificationPermission)
                    }
                }
                is AppResult.Failure -> {
                    // The action is taken from the battle captured before the request;
                    // loadedGroups keeps its old reserved flag.
                    reportReservation(matchId, if (battle.reserved) "cancel" else "reserve", "error", result.error)
                    pendingReservationIds.remove(matchId)
                    setState { copy(reservationSubmittingIds = reservationSubmittingIds - matchId) }
                    rebuildSections()
                    sendEffect(result.error.toReservationToastEffect())
                }
            }
        }
    }

    private fun onSubscribeHintConfirmed() {
        val matchId = pendingSubscribeHintMatchId ?: return
        // The pending id must be cleared first, or the re-run would stop at the dialog guard.
        pendingSubscribeHintMatchId = null
        onReservationClicked(matchId)
    }

    /**
     * Cancelling sends no reservation; it clears the pending match and calls
     * resetMatchReservationHint on the store, if there is one.
     */
    private fun onSubscribeHintCancelled() {
        if (pendingSubscribeHintMatchId != null) {
            pendingSubscribeHintMatchId = null
            RepositoryProvider.subscriptionHintStore?.resetMatchReservationHint()
        }
    }

    /**
     * Every group is copied and only battles with that id get the new reserved flag; other battles
     * keep their instances.
     */
    private fun updateBattleReserved(matchId: String, reserved: Boolean) {
        loadedGroups = loadedGroups.map { group ->
            group.copy(
                battles = group.battles.map { battle ->
                    if (battle.id == matchId) {
                        battle.copy(reserved = reserved)
                    } else {
                        battle
                    }
                }
            )
        }
    }

    /**
     * Used when only reservation data changed; sections are rebuilt from loadedGroups with the
     * current submitting ids.
     */
    private fun rebuildSections() {
        setState {
            copy(
                sections = buildSections(
                    groups = loadedGroups,
                    today = todayProvider(),
                    reservationSubmittingIds = reservationSubmittingIds,
                )
            )
        }
    }

    private fun applyGroupExpandRules() {
        // Auto-expand runs before force-unfold; both only read state and loadedGroups, and they
        // write different key sets.
        applyAutoExpandGroup()
        applyForceUnfoldGroups()
    }

    private fun applyAutoExpandGroup() {
        // 仅对 Live tab 自动展开单一分组，其它 tab 保持手动控制
        if (state.value.selectedTab != MatchTab.Live) return
        // Yields a key only when exactly one group exists across all sections; zero or several
        // give null, which retracts the earlier auto-expansion.
        val defaultExpandedKey = state.value.sections
            .flatMap { section -> section.groups.map { it.key } }
            .singleOrNull()
        setState {
            val nextAutoExpandedKeys = if (defaultExpandedKey == null) emptySet() else setOf(defaultExpandedKey)
            // Adds only keys that are neither auto-added before nor already expanded, and removes
            // only keys this rule added. Example: auto {A}, next {B}, expanded {A, C} gives added
            // {B}, removed {A}, so the result is {C, B}. A key the user collapsed stays in
            // autoExpandedGroupKeys, so it is not expanded again.
            val added = nextAutoExpandedKeys - autoExpandedGroupKeys - expandedGroupKeys
            val removed = autoExpandedGroupKeys - nextAutoExpandedKeys
            val hasChanged = added.isNotEmpty() || removed.isNotEmpty()
            if (!hasChanged) {
                this
            } else {
                copy(expandedGroupKeys = expandedGroupKeys + added - removed)
            }
        }
        // The bookkeeping is updated even when state did not change.
        autoExpandedGroupKeys = if (defaultExpandedKey == null) emptySet() else setOf(defaultExpandedKey)
    }

    private fun applyForceUnfoldGroups() {
        when (state.value.selectedTab) {
            MatchTab.All, MatchTab.Replay -> Unit
            MatchTab.Live -> {
                // On Live no group is forced open, so any keys left from another tab are cleared.
                if (state.value.forceUnfoldedGroupKeys.isNotEmpty()) {
                    setState { copy(forceUnfoldedGroupKeys = emptySet()) }
                }
                return
            }
        }

        // 按日期判定：当天（含以后）只有同一赛事、同一开始时间的分组时，
        // 赛程数 > 2 且有进行中状态的分组强制展开。
        val today = todayProvider()
        // take(10) is the yyyy-MM-dd prefix of startTime; only groups with battles dated today or
        // later count.
        val todayGroups = loadedGroups
            .filter { group ->
                val startDate = group.startTime.take(10)
                group.battles.isNotEmpty() && isTodayOrFutureDate(startDate, today)
            }
        // Each date is checked on its own: all its groups must share one eventCanonicalId and one
        // startTime, otherwise that date yields nothing. Two groups on the same day with different
        // start times force nothing open.
        val todayKeys = todayGroups
            .groupBy { it.startTime.take(10) }
            .values
            .flatMap { dayGroups ->
                val dayCanonicalIds = dayGroups.map { it.eventCanonicalId }.distinct()
                val dayStartTimes = dayGroups.map { it.startTime }.distinct()
                if (dayCanonicalIds.size != 1 || dayStartTimes.size != 1) {
                    return@flatMap emptyList()
                }
                dayGroups.mapNotNull { group ->
                    val shouldForceUnfold = group.battleCount > 2 &&
                        group.battles.any { it.status == MatchStatus.Live || it.status == MatchStatus.InProgress }
                    if (shouldForceUnfold) {
                        "${group.eventCanonicalId}:${group.startTime}"
                    } else {
                        null
                    }
                }
            }
            .toSet()

        // State is written only when the set changed.
        if (todayKeys != state.value.forceUnfoldedGroupKeys) {
            setState { copy(forceUnfoldedGroupKeys = todayKeys) }
        }
    }

    /**
     * Battle plus its group's id (blank becomes null) and its status as the analytics value.
     */
    private data class ResolvedBattle(
        val battle: MatchSummary,
        val eventCanonicalId: String?,
        val matchStatus: String,
    )

    private fun resolveBattle(matchId: String): ResolvedBattle? {
        /**
         * The first group holding the id wins if the id appears in more than one group.
         */
        val group = loadedGroups.firstOrNull { group -> group.battles.any { it.id == matchId } } ?: return null
        val battle = group.battles.firstOrNull { it.id == matchId } ?: return null
        val status = UmengStatusValues.fromMatchStatusName(battle.status.name)
        return ResolvedBattle(
            battle = battle,
            eventCanonicalId = group.eventCanonicalId.takeIf { it.isNotBlank() },
            matchStatus = status,
        )
    }

    private fun reportReservation(matchId: String, action: String, result: String, error: AppError? = null) {
        // Only a successful new reservation is reported; cancellations and failures send nothing.
        if (action != "reserve" || result != "success") return
        val resolved = resolveBattle(matchId) ?: return
        UmengTrack.matchReserveSuccess(
            matchId = matchId,
            matchStatus = resolved.matchStatus,
            playerAId = resolved.battle.leftPlayerId,
            playerBId = resolved.battle.rightPlayerId,
            eventCanonicalId = resolved.eventCanonicalId,
        )
    }

    private fun reportReplayClick(matchId: String) {
        val resolved = resolveBattle(matchId) ?: return
        UmengTrack.matchVideoClick(
            matchId = matchId,
            eventCanonicalId = resolved.eventCanonicalId,
            playerAId = resolved.battle.leftPlayerId,
            playerBId = resolved.battle.rightPlayerId,
            sourcePage = "match_list",
        )
    }

    private fun reportMatchClick(matchId: String) {
        val resolved = resolveBattle(matchId) ?: return
        // A missing group id falls back to matchId, and hasLive is sent as text.
        UmengTrack.matchClick(
            matchId = matchId,
            matchStatus = resolved.matchStatus,
            playerAId = resolved.battle.leftPlayerId,
            playerBId = resolved.battle.rightPlayerId,
            eventCanonicalId = resolved.eventCanonicalId?.ifBlank { matchId } ?: matchId,
            hasLive = resolved.battle.hasLive.toString(),
            sourcePage = "match_list",
            scoreA = resolved.battle.leftScore,
            scoreB = resolved.battle.rightScore,
        )
    }

    private fun reportMatchExposure(matchId: String, exposureDurationSec: Int) {
        val resolved = resolveBattle(matchId) ?: return
        // Uses the same eventCanonicalId fallback to matchId as the click report.
        UmengTrack.matchExposure(
            matchId = matchId,
            matchStatus = resolved.matchStatus,
            playerAId = resolved.battle.leftPlayerId,
            playerBId = resolved.battle.rightPlayerId,
            eventCanonicalId = resolved.eventCanonicalId?.ifBlank { matchId } ?: matchId,
            exposureDurationSec = exposureDurationSec,
            scoreA = resolved.battle.leftScore,
            scoreB = resolved.battle.rightScore,
        )
    }

    private fun reportLiveClick(matchId: String) {
        val resolved = resolveBattle(matchId) ?: return
        // The match id is sent as both liveSessionId and matchId.
        UmengTrack.liveClick(
            liveSessionId = matchId,
            matchId = matchId,
            matchStatus = resolved.matchStatus,
            sourcePage = "match_list",
        )
    }

    private fun reportPlayerClick(playerId: String) {
        if (playerId.isBlank()) return
        // The name comes from the first loaded battle where the id is the left or right player;
        // with no name found, nothing is reported.
        val playerName = loadedGroups.asSequence()
            .flatMap { it.battles.asSequence() }
            .mapNotNull { battle ->
                when (playerId) {
                    battle.leftPlayerId -> battle.leftPlayer
                    battle.rightPlayerId -> battle.rightPlayer
                    else -> null
                }
            }
            .firstOrNull()
            .orEmpty()
        if (playerName.isBlank()) return
        UmengTrack.playerClick(
            playerId = playerId,
            playerName = playerName,
            sourcePage = "match_list",
        )
    }

    /**
     * Says which cursor pair a page result may overwrite.
     */
    private enum class CursorScope {
        Initial,
        Up,
        Down,
    }
}

/** Today as yyyy-MM-dd, the form schedule start times begin with (ASCII digits, fixed locale). */
internal fun currentIsoDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

/** ISO dates compare as text; a blank date is neither today nor later. */
private fun isTodayOrFutureDate(date: String, today: String): Boolean = date.isNotBlank() && date >= today

/**
 * One section per start date in load order; groups without battles are skipped. Group keys are
 * "eventCanonicalId:startTime", the keys expandedGroupKeys and forceUnfoldedGroupKeys hold.
 */
private fun buildSections(
    groups: List<BattleScheduleGroup>,
    today: String,
    reservationSubmittingIds: Set<String>,
): List<MatchDateSectionUi> = groups
    .filter { it.battles.isNotEmpty() }
    .groupBy { it.startTime.take(10) }
    .map { (date, dayGroups) ->
        MatchDateSectionUi(
            dateKey = date,
            header = buildBilliardMatchDateHeaderUiModel(date, today),
            groups = dayGroups.map { group ->
                val items = group.battles.map { it.toListItem(date, it.id in reservationSubmittingIds) }
                // items is never empty here because groups without battles were filtered out; the
                // first battle is shown, the rest go to extraBattles, and totalBattleCount is the
                // server's battleCount, which can exceed the loaded items.
                BilliardMatchBattleGroupUiModel(
                    key = "${group.eventCanonicalId}:${group.startTime}",
                    eventName = group.eventShortName.ifBlank { group.eventName },
                    totalBattleCount = group.battleCount,
                    firstBattle = items.first(),
                    extraBattles = items.drop(1),
                )
            },
        )
    }

/**
 * metaText trims series, title and stage, drops blanks and repeats: "A ", "A", "" gives "A". The
 * score stays empty for Upcoming, and null scores show as 0, so 5 and null give "5-0". Avatar
 * labels fall back to the first character of the name. Channels use the liveChannels names, or
 * split the channels text on "·" when there are none.
 */
private fun MatchSummary.toListItem(date: String, submitting: Boolean) = BilliardMatchListItemUiModel(
    id = id,
    dateKey = date,
    dateHeaderLabel = date,
    time = time,
    metaText = listOf(series, title, stage).map { it.trim() }.filter { it.isNotBlank() }.distinct().joinToString(" · "),
    leftName = leftPlayer,
    leftAvatarUrl = leftAvatarUrl,
    leftAvatarLabel = leftShortName.ifBlank { leftPlayer.take(1) },
    rightName = rightPlayer,
    rightAvatarUrl = rightAvatarUrl,
    rightAvatarLabel = rightShortName.ifBlank { rightPlayer.take(1) },
    scoreText = if (status == MatchStatus.Upcoming) "" else "${leftScore ?: 0}-${rightScore ?: 0}",
    raceFormat = raceFormat,
    status = status,
    fetchingScore = fetchingScore,
    reserved = reserved,
    reservationSubmitting = submitting,
    channels = BilliardMatchChannelUiModel.fromNames(liveChannels.map { it.name }.ifEmpty { channels.split("·") }),
    hasLive = hasLive,
    hasReplay = hasReplay,
    liveStarted = liveStarted,
    leftPlayerId = leftPlayerId,
    rightPlayerId = rightPlayerId,
    leftStrengthScore = leftStrengthScore,
    rightStrengthScore = rightStrengthScore,
)

/**
 * A reservation failure toast always shows the generic failure string and also passes the business
 * message when userFacingBizMessageOrNull returns one.
 */
private fun AppError.toReservationToastEffect(): MatchUiEffect.ShowToast =
    MatchUiEffect.ShowToast(R.string.match_booking_failed, userFacingBizMessageOrNull())

/**
 * Groups are joined by "eventCanonicalId:startTime" in first-seen order; a battle already in a
 * group (same id) is not added again.
 */
private fun mergeGroups(first: List<BattleScheduleGroup>, second: List<BattleScheduleGroup>): List<BattleScheduleGroup> {
    // linkedMapOf keeps first-seen key order, so merged groups keep their relative position.
    val merged = linkedMapOf<String, BattleScheduleGroup>()
    (first + second).forEach { group ->
        val key = "${group.eventCanonicalId}:${group.startTime}"
        val current = merged[key]
        merged[key] = if (current == null) group else {
            // Existing battles keep their order, and only battles with an unseen id are appended
            // after them.
            val battles = current.battles + group.battles.filter { b -> current.battles.none { it.id == b.id } }
            // The count never shrinks. Example: current count 3 with 2 battles plus a page
            // bringing 1 new battle gives 3 battles and a count of max(3, page count, 3).
            current.copy(battles = battles, battleCount = maxOf(current.battleCount, group.battleCount, battles.size))
        }
    }
    return merged.values.toList()
}
