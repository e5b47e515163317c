package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.core.data.repository.BattleScheduleGroup
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.data.repository.MatchV2Request
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.repository.TournamentStage
import com.brivirio.billiard.core.ui.component.BilliardMatchBattleGroupUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.analytics.reportLiveClick
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchClick
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchExposure
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchReserveSuccess
import com.brivirio.billiard.feature.data.ui.analytics.reportMatchVideoClick
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/*
 * Builds cache keys for schedule groups and scopes, and turns reservation failures into toast
 * effects.
 */


private const val EVENT_SCOPE_CACHE_KEY = "__event_scope__"

/**
 * Joins the event id and start time with a colon, so groups from different events never share a
 * key.
 */
internal fun BattleScheduleGroup.groupKey(): String = "$eventCanonicalId:$startTime"

/**
 * A null scope falls back to the fixed event-wide key.
 */
internal fun String?.toScopeCacheKey(): String = this ?: EVENT_SCOPE_CACHE_KEY

internal fun AppError.toReservationToastEffect(): TournamentScheduleUiEffect.ShowToast {
    // 预约失败：统一兜底文案，附带后端返回的可展示业务消息（可能为空）。
    val msg = userFacingBizMessageOrNull()
    return TournamentScheduleUiEffect.ShowToast(R.string.data_booking_failed, msg)
}

/*
 * Shows one tournament's match schedule: it fetches the stages first, then pages matches for the
 * selected stage in both directions from a starting page. stageState holds the stage list and
 * selection. The inherited list state holds date sections built from loadedGroups, and four cursor
 * fields sit beside them. Each scope gets a snapshot in scopeCache, so switching back restores it
 * without a reload. A generation counter and the scope key captured at launch drop late replies
 * after a switch. Reservations apply optimistically, then the repository result confirms or rolls
 * them back, with an optional one-time hint dialog first.
 */





/** 赛事详情"赛程" Tab：按轮次加载赛程，支持前后翻页、按轮次缓存列表与比赛预约。 */
class TournamentScheduleViewModel(
    private val tournamentId: String,
    private val repository: DataRepository,
    private val matchRepository: MatchRepository,
) : MviViewModel<TournamentScheduleListState, TournamentScheduleUiEvent, TournamentScheduleUiEffect>(
    TournamentScheduleListState(),
) {

    companion object {
        private const val INPUT_DATE_PATTERN = "yyyy-MM-dd"
        private const val OUTPUT_DATE_PATTERN = "yyyy-MM-dd EEEE"
        /**
         * The first 10 characters of a group's startTime are used as a fallback section key, which
         * is the length of a yyyy-MM-dd prefix.
         */
        private const val DATE_KEY_LENGTH = 10
        private const val DATE_FALLBACK = "—"
        private const val TITLE_SEPARATOR = " · "
        /**
         * Splits on a middle dot, pipe or slash with any surrounding whitespace, so "A · B/C"
         * yields A, B and C.
         */
        private val CHANNEL_SPLIT_REGEX = Regex("""\s*[·|/]\s*""")

        /**
         * 创建 ViewModelProvider.Factory。
         */
        fun factory(
            tournamentId: String,
            repository: DataRepository,
            matchRepository: MatchRepository,
        ): ViewModelProvider.Factory = viewModelFactory {
            // Builds the ViewModel when the provider first asks for it, passing the same id and
            // repositories it was given.
            initializer {
                TournamentScheduleViewModel(tournamentId, repository, matchRepository)
            }
        }
    }

    /**
     * Holds the stage list, the selection and the stage-loading status. It is kept apart from the
     * list state, and both the cache key and every stale check are derived from it.
     */
    private val _stageState = MutableStateFlow(TournamentScheduleStageState())
    val stageState: StateFlow<TournamentScheduleStageState> = _stageState.asStateFlow()
    /**
     * Snapshots keyed by the value of currentScopeCacheKey. finishStagesSuccess drops entries for
     * stages that vanish after a stage reload.
     */
    private val scopeCache = mutableMapOf<String, StageSnapshot>()

    /**
     * Raw groups behind the visible sections. Every change rebuilds sections from this list
     * instead of editing sections directly.
     */
    private var loadedGroups: List<BattleScheduleGroup> = emptyList()
    /**
     * The up cursor pair feeds LoadEarlier and the down pair feeds LoadLater. A null time marks
     * that direction as exhausted, and a null time or id makes the matching loader return before
     * doing anything.
     */
    private var upCursorTime: String? = null
    private var upCursorId: String? = null
    private var downCursorTime: String? = null
    private var downCursorId: String? = null
    /**
     * Bumped on every scope activation. Async loads capture it and discard their reply if it has
     * changed by the time the reply arrives.
     */
    private var generation: Int = 0
    /** 预约请求进行中的比赛 id，防止重复提交。 */
    private val pendingReservationIds = mutableSetOf<String>()
    /** 等待首次预约提示弹窗确认的比赛 id。 */
    private var pendingSubscribeHintMatchId: String? = null

    override fun onEvent(event: TournamentScheduleUiEvent) {
        when (event) {
            TournamentScheduleUiEvent.Enter -> loadStages(force = false)
            is TournamentScheduleUiEvent.SelectStage -> selectStage(event.stageId)
            is TournamentScheduleUiEvent.ToggleGroupExpand -> toggleGroupExpand(event.key)
            TournamentScheduleUiEvent.LoadEarlier -> loadEarlier()
            TournamentScheduleUiEvent.LoadLater -> loadLater()
            TournamentScheduleUiEvent.RetryInitial -> {
                // When stages loaded without error, only the match list is retried. Otherwise the
                // stage fetch failed or never ran, so it is forced again, and on success
                // finishStagesSuccess also reloads the list.
                if (stageState.value.error == null && stageState.value.hasLoaded) {
                    loadInitial()
                } else {
                    loadStages(force = true)
                }
            }
            TournamentScheduleUiEvent.RetryEarlier -> {
                // Retries act only when that direction actually holds an error, so a stray retry
                // does not start a duplicate page request.
                if (state.value.earlierError != null) loadEarlier()
            }
            TournamentScheduleUiEvent.RetryLater -> {
                if (state.value.laterError != null) loadLater()
            }
            is TournamentScheduleUiEvent.MatchClicked -> {
                // Analytics run before navigation and read the model from the current sections. An
                // id missing from the list reports nothing but still navigates if it is non-blank.
                reportMatchInteraction(
                    matchId = event.matchId,
                    autoPlayReplay = event.autoPlayReplay,
                    autoPlayLive = event.autoPlayLive,
                )
                openMatchDetail(
                    matchId = event.matchId,
                    autoPlayReplay = event.autoPlayReplay,
                    autoPlayLive = event.autoPlayLive,
                )
            }
            is TournamentScheduleUiEvent.MatchExposed -> reportMatchExposure(
                matchId = event.matchId,
                exposureDurationSec = event.exposureDurationSec,
            )
            is TournamentScheduleUiEvent.PlayerClicked -> viewModelScope.launch {
                sendEffect(TournamentScheduleUiEffect.OpenPlayerProfile(event.playerId))
            }
            is TournamentScheduleUiEvent.ReservationClicked -> toggleReservation(event.matchId)
            TournamentScheduleUiEvent.SubscribeHintConfirmed -> onSubscribeHintConfirmed()
            TournamentScheduleUiEvent.SubscribeHintCancelled -> onSubscribeHintCancelled()
        }
    }

    private fun toggleGroupExpand(key: String) {
        // Expansion is tracked by group key. It therefore survives section rebuilds and is stored
        // with the rest of the list state in each scope snapshot.
        setState {
            copy(
                expandedGroupKeys = if (key in expandedGroupKeys) {
                    expandedGroupKeys - key
                } else {
                    expandedGroupKeys + key
                },
            )
        }
    }

    private fun openMatchDetail(
        matchId: String,
        autoPlayReplay: Boolean,
        autoPlayLive: Boolean,
    ) {
        // A blank id sends no effect, so no detail screen opens without a match.
        if (matchId.isBlank()) return
        viewModelScope.launch {
            sendEffect(
                TournamentScheduleUiEffect.OpenMatchDetail(
                    matchId = matchId,
                    autoPlayReplay = autoPlayReplay,
                    autoPlayLive = autoPlayLive,
                ),
            )
        }
    }

    private fun loadStages(force: Boolean) {
        val currentStageState = _stageState.value
        // Skips while a fetch is running. Without force it also skips once stages have loaded, so
        // repeated Enter events fetch only once.
        if (currentStageState.isLoading || (!force && currentStageState.hasLoaded)) return
        // A blank id becomes a business error without a network call. hasLoaded is set so the
        // stage state reads as settled rather than pending.
        if (tournamentId.isBlank()) {
            _stageState.value = currentStageState.copy(
                isLoading = false,
                error = AppError.Biz("biz_invalid_tournament_id"),
                hasLoaded = true,
            )
            return
        }

        _stageState.value = currentStageState.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // On failure the previous stage list is kept but error is set. Until a later success,
            // currentScopeCacheKey returns null, so no caching happens and every in-flight list
            // reply is treated as stale.
            when (val result = repository.loadTournamentStages(tournamentId)) {
                is AppResult.Success -> finishStagesSuccess(result.value)
                is AppResult.Failure -> _stageState.value = _stageState.value.copy(
                    isLoading = false,
                    error = result.error,
                    hasLoaded = true,
                )
            }
        }
    }

    private fun finishStagesSuccess(stages: List<TournamentStage>) {
        // The previous selection is kept if the reloaded list still contains it. Otherwise it
        // falls back to the first stage, or to null when the list is empty.
        val uiStages = stages.map { it.toUiModel() }
        val stageIds = uiStages.mapTo(linkedSetOf()) { it.id }
        val selectedStageId = _stageState.value.selectedStageId
            ?.takeIf { selectedId -> selectedId in stageIds }
            ?: uiStages.firstOrNull()?.id

        // The old scope is saved before the stage state is overwritten, because its cache key is
        // computed from the stage state that is about to change.
        saveCurrentScopeSnapshot()
        // Drops snapshots of stages no longer present. With no stages, only the "__event_scope__"
        // entry survives.
        scopeCache.keys.retainAll(if (uiStages.isEmpty()) setOf("__event_scope__") else stageIds)
        _stageState.value = _stageState.value.copy(
            stages = uiStages,
            selectedStageId = selectedStageId,
            isLoading = false,
            error = null,
            hasLoaded = true,
        )
        // saveCurrent is false because the snapshot was already taken above. Saving again after
        // the stage state changed would store the old list under the new scope's key.
        activateScheduleScope(selectedStageId = selectedStageId, saveCurrent = false)
    }

    private fun selectStage(stageId: String) {
        val currentStageState = _stageState.value
        // Reselecting the current stage, or an id not in the list, does nothing, so there is no
        // reload or cache churn.
        if (stageId == currentStageState.selectedStageId) return
        if (currentStageState.stages.none { it.id == stageId }) return
        activateScheduleScope(selectedStageId = stageId)
    }

    private fun activateScheduleScope(
        selectedStageId: String?,
        saveCurrent: Boolean = true,
    ) {
        // The outgoing scope has to be saved before the selection changes, since the save uses the
        // key of the current selection.
        if (saveCurrent) saveCurrentScopeSnapshot()
        // Invalidates every request launched for the previous scope, even one that would return
        // under the same key later.
        generation++
        _stageState.value = _stageState.value.copy(selectedStageId = selectedStageId, error = null)
        // A cache hit restores groups, cursors and list state without a network call. A miss
        // clears all of them and starts an initial load.
        val cachedSnapshot = selectedStageId.toScopeCacheKey()?.let(scopeCache::get)
        if (cachedSnapshot != null) {
            loadedGroups = cachedSnapshot.loadedGroups
            upCursorTime = cachedSnapshot.upCursorTime
            upCursorId = cachedSnapshot.upCursorId
            downCursorTime = cachedSnapshot.downCursorTime
            downCursorId = cachedSnapshot.downCursorId
            setState { cachedSnapshot.listState }
        } else {
            loadedGroups = emptyList()
            upCursorTime = null
            upCursorId = null
            downCursorTime = null
            downCursorId = null
            // 没有缓存时先清空列表，避免短暂显示上一轮次的数据。
            setState { TournamentScheduleListState() }
            loadInitial()
        }
    }

    private fun loadInitial() {
        // A second initial load is ignored while one is running.
        if (state.value.isInitialLoading) return
        if (tournamentId.isBlank()) {
            setState {
                copy(
                    isInitialLoading = false,
                    initialError = AppError.Biz("biz_invalid_tournament_id"),
                    hasLoaded = true,
                )
            }
            return
        }
        // Generation, cache key and stage id are captured before launching. The request then
        // targets the stage selected at call time, and the reply can be checked against later
        // changes.
        setState { copy(isInitialLoading = true, initialError = null) }
        val capturedGeneration = generation
        val capturedCacheKey = currentScopeCacheKey()
        val capturedStageId = stageState.value.selectedStageId
        viewModelScope.launch {
            val request = MatchV2Request.Initial(
                eventCanonicalId = tournamentId,
                stageCanonicalId = capturedStageId,
            )
            when (val result = matchRepository.loadMatchesPageV2(request)) {
                is AppResult.Success -> {
                    // Stale replies are dropped before any field is touched, so a reply for a
                    // stage already left cannot overwrite the new stage's groups or cursors.
                    if (isStale(capturedGeneration, capturedCacheKey)) return@launch
                    val page = result.value
                    // An initial page replaces everything, both cursor pairs included. Each end
                    // flag follows whether that cursor time came back null: a page with a
                    // downCursorTime but no upCursorTime allows later paging only.
                    loadedGroups = page.groups
                    upCursorTime = page.upCursorTime
                    upCursorId = page.upCursorId
                    downCursorTime = page.downCursorTime
                    downCursorId = page.downCursorId
                    setState {
                        copy(
                            sections = loadedGroups.toSections(),
                            isInitialLoading = false,
                            initialError = null,
                            hasLoaded = true,
                            isLoadingEarlier = false,
                            earlierError = null,
                            isEarlierEndReached = page.upCursorTime == null,
                            isLoadingLater = false,
                            laterError = null,
                            isLaterEndReached = page.downCursorTime == null,
                        )
                    }
                    // Saved after the state update so the cache holds the new sections.
                    saveCurrentScopeSnapshot()
                }
                is AppResult.Failure -> {
                    if (isStale(capturedGeneration, capturedCacheKey)) return@launch
                    val error = result.error
                    setState {
                        copy(
                            isInitialLoading = false,
                            initialError = error,
                            hasLoaded = sections.isNotEmpty(),
                        )
                    }
                }
            }
        }
    }

    private fun loadEarlier() {
        val current = state.value
        // Besides the flags, both parts of the up cursor are required. If either is null, the
        // method returns without setting isLoadingEarlier.
        if (current.isLoadingEarlier || current.isEarlierEndReached) return
        val currentUpCursorTime = upCursorTime ?: return
        val currentUpCursorId = upCursorId ?: return
        setState { copy(isLoadingEarlier = true, earlierError = null) }
        val capturedGeneration = generation
        val capturedCacheKey = currentScopeCacheKey()
        val capturedStageId = stageState.value.selectedStageId
        viewModelScope.launch {
            val request = MatchV2Request.Earlier(
                cursorTime = currentUpCursorTime,
                cursorId = currentUpCursorId,
                eventCanonicalId = tournamentId,
                stageCanonicalId = capturedStageId,
            )
            when (val result = matchRepository.loadMatchesPageV2(request)) {
                is AppResult.Success -> {
                    if (isStale(capturedGeneration, capturedCacheKey)) return@launch
                    val page = result.value
                    // The earlier page goes first and the loaded groups after it, so earlier groups
                    // and battles come first; only the up cursor pair is replaced. The down cursors
                    // keep pointing past the newest loaded item.
                    loadedGroups = mergeGroups(page.groups, loadedGroups)
                    upCursorTime = page.upCursorTime
                    upCursorId = page.upCursorId
                    setState {
                        copy(
                            sections = loadedGroups.toSections(),
                            isLoadingEarlier = false,
                            earlierError = null,
                            isEarlierEndReached = page.upCursorTime == null,
                        )
                    }
                    saveCurrentScopeSnapshot()
                }
                is AppResult.Failure -> {
                    if (isStale(capturedGeneration, capturedCacheKey)) return@launch
                    val error = result.error
                    // Failure only sets earlierError and leaves groups and cursors unchanged, so
                    // RetryEarlier repeats the same request.
                    setState { copy(isLoadingEarlier = false, earlierError = error) }
                }
            }
        }
    }

    private fun loadLater() {
        val current = state.value
        // Mirrors loadEarlier, but uses the down cursor pair and the later-side flags.
        if (current.isLoadingLater || current.isLaterEndReached) return
        val currentDownCursorTime = downCursorTime ?: return
        val currentDownCursorId = downCursorId ?: return
        setState { copy(isLoadingLater = true, laterError = null) }
        val capturedGeneration = generation
        val capturedCacheKey = currentScopeCacheKey()
        val capturedStageId = stageState.value.selectedStageId
        viewModelScope.launch {
            val request = MatchV2Request.Later(
                cursorTime = currentDownCursorTime,
                cursorId = currentDownCursorId,
                eventCanonicalId = tournamentId,
                stageCanonicalId = capturedStageId,
            )
            when (val result = matchRepository.loadMatchesPageV2(request)) {
                is AppResult.Success -> {
                    if (isStale(capturedGeneration, capturedCacheKey)) return@launch
                    val page = result.value
                    // Only the down cursor pair advances; the up cursors are left untouched.
                    loadedGroups = mergeGroups(loadedGroups, page.groups)
                    downCursorTime = page.downCursorTime
                    downCursorId = page.downCursorId
                    setState {
                        copy(
                            sections = loadedGroups.toSections(),
                            isLoadingLater = false,
                            laterError = null,
                            isLaterEndReached = page.downCursorTime == null,
                        )
                    }
                    saveCurrentScopeSnapshot()
                }
                is AppResult.Failure -> {
                    if (isStale(capturedGeneration, capturedCacheKey)) return@launch
                    val error = result.error
                    setState { copy(isLoadingLater = false, laterError = error) }
                }
            }
        }
    }

    /**
     * A reply is stale when the generation or the scope key differs from launch time. The key
     * check also rejects replies that land while the stage state is unloaded or holds an error,
     * because the key is then null.
     */
    private fun isStale(capturedGeneration: Int, capturedCacheKey: String?): Boolean =
        capturedGeneration != generation || capturedCacheKey != currentScopeCacheKey()

    private fun toggleReservation(matchId: String) {
        // While a hint dialog awaits an answer, every reservation tap is ignored.
        if (pendingSubscribeHintMatchId != null) return
        // Needs a scope key. It is captured so the server reply can still be applied to this
        // scope's snapshot if the user switches stages before it arrives.
        val scopeKey = currentScopeCacheKey() ?: return
        val match = loadedGroups.asSequence()
            .flatMap { it.battles.asSequence() }
            .firstOrNull { it.id == matchId }
            ?: return
        // Only upcoming matches can be toggled. add returns false when a request for this id is
        // already pending, which blocks double taps.
        if (match.status != MatchStatus.Upcoming || !pendingReservationIds.add(matchId)) return

        val previous = match.reserved
        // Only reserving, never cancelling, can trigger the hint. When the store hands one out,
        // the pending id is released, the match is remembered and the dialog is shown instead of
        // reserving now.
        if (!previous) {
            val hintStore = RepositoryProvider.subscriptionHintStore
            if (hintStore != null && hintStore.consumeMatchReservationHint()) {
                pendingReservationIds.remove(matchId)
                pendingSubscribeHintMatchId = matchId
                viewModelScope.launch {
                    sendEffect(TournamentScheduleUiEffect.ShowSubscribeHintDialog)
                }
                return
            }
        }
        // Optimistic step: flip the flag, rebuild sections and cache them. Because the id is in
        // pendingReservationIds during the rebuild, the item's isReservationUpdating is true.
        updateBattleReserved(matchId, reserved = !previous)
        rebuildSections()
        saveCurrentScopeSnapshot()
        viewModelScope.launch {
            when (val result = matchRepository.toggleMatchReservation(matchId)) {
                is AppResult.Success -> {
                    // The id leaves the pending set before applyReservationResult rebuilds
                    // sections, so the rebuilt item no longer shows as updating.
                    pendingReservationIds.remove(matchId)
                    val nextState = result.value
                    // The server's value overrides the optimistic guess. If it reports false after
                    // an optimistic true, the button reverts and the cancelled toast is shown.
                    applyReservationResult(scopeKey, matchId, nextState)
                    sendEffect(
                        TournamentScheduleUiEffect.ShowToast(
                            if (nextState) {
                                R.string.data_booking_success
                            } else {
                                R.string.data_booking_cancelled
                            },
                        ),
                    )
                    if (nextState) {
                        // findMatchUi reads the current sections, so no success event is reported
                        // if the user has already left this scope.
                        findMatchUi(matchId)?.reportMatchReserveSuccess()
                        sendEffect(TournamentScheduleUiEffect.VibrateReservationSuccess)
                    }
                }
                is AppResult.Failure -> {
                    pendingReservationIds.remove(matchId)
                    // 客户端预约必须回滚；服务端拒绝时立即恢复旧按钮态，不能保留“乐观成功”的假象。
                    applyReservationResult(scopeKey, matchId, previous)
                    sendEffect(result.error.toReservationToastEffect())
                }
            }
        }
    }

    private fun reportMatchExposure(matchId: String, exposureDurationSec: Int) {
        // Exposure for an id that is not in the current sections is not reported.
        findMatchUi(matchId)?.let { model ->
            model.reportMatchExposure(exposureDurationSec)
        }
    }

    private fun reportMatchInteraction(matchId: String, autoPlayReplay: Boolean, autoPlayLive: Boolean) {
        val model = findMatchUi(matchId) ?: return
        // Replay takes precedence over live when both flags are set; with neither, a plain match
        // click is reported.
        when {
            autoPlayReplay -> model.reportMatchVideoClick("tournament_detail")
            autoPlayLive -> model.reportLiveClick("tournament_detail")
            else -> model.reportMatchClick("tournament_detail")
        }
    }

    /**
     * Searches the visible UI models rather than loadedGroups, so it only finds matches in the
     * active scope's sections, first battles and extra battles alike.
     */
    private fun findMatchUi(matchId: String): BilliardMatchListItemUiModel? = state.value.sections
        .asSequence()
        .flatMap { section -> section.groups.asSequence() }
        .flatMap { group -> (listOf(group.firstBattle) + group.extraBattles).asSequence() }
        .firstOrNull { it.id == matchId }

    private fun applyReservationResult(
        scopeKey: String,
        matchId: String,
        reserved: Boolean,
    ) {
        // If the scope is still active, the live groups are updated and cached again. Otherwise
        // only the cached snapshot is patched, and if that scope has no snapshot the result is
        // dropped.
        if (currentScopeCacheKey() == scopeKey) {
            updateBattleReserved(matchId, reserved)
            rebuildSections()
            saveCurrentScopeSnapshot()
            return
        }
        val snapshot = scopeCache[scopeKey] ?: return
        val updatedGroups = snapshot.loadedGroups.map { group ->
            group.copy(
                battles = group.battles.map { match ->
                    if (match.id == matchId) match.copy(reserved = reserved) else match
                },
            )
        }
        // Only the sections of the snapshot are rebuilt from the patched groups; its other list
        // fields stay as saved.
        scopeCache[scopeKey] = snapshot.copy(
            listState = snapshot.listState.copy(sections = updatedGroups.toSections()),
            loadedGroups = updatedGroups,
        )
    }

    private fun onSubscribeHintConfirmed() {
        // The pending id is cleared before calling toggleReservation again, because
        // toggleReservation returns early while it is set. The second pass runs through all the
        // usual checks, including the hint store.
        val matchId = pendingSubscribeHintMatchId ?: return
        pendingSubscribeHintMatchId = null
        toggleReservation(matchId)
    }

    private fun onSubscribeHintCancelled() {
        // Cancelling with no pending match does nothing, so the hint is returned at most once per
        // dialog.
        if (pendingSubscribeHintMatchId == null) return
        pendingSubscribeHintMatchId = null
        // 用户取消时归还已消费的首次预约提示。
        RepositoryProvider.subscriptionHintStore?.resetMatchReservationHint()
    }

    /**
     * Changes only the reserved flag of the battle with this id; group order, battle order and
     * every other field stay the same.
     */
    private fun updateBattleReserved(matchId: String, reserved: Boolean) {
        loadedGroups = loadedGroups.map { group ->
            group.copy(
                battles = group.battles.map { match ->
                    if (match.id == matchId) match.copy(reserved = reserved) else match
                },
            )
        }
    }

    private fun rebuildSections() {
        setState { copy(sections = loadedGroups.toSections()) }
    }

    /**
     * The section key is the first battle's date when non-blank, else the first ten characters of
     * startTime. If both are empty, the key is empty and the group lands in the unknown-date
     * section.
     */
    private fun BattleScheduleGroup.sectionDateKey(): String =
        battles.firstOrNull()?.date?.takeIf(String::isNotBlank)
            ?: startTime.take(DATE_KEY_LENGTH)

    private fun saveCurrentScopeSnapshot() {
        val cacheKey = currentScopeCacheKey() ?: return
        val currentState = state.value
        if (currentState.isInitialLoading && currentState.sections.isEmpty()) {
            // 首屏加载中且还没有数据时不缓存，切回该作用域时重新加载。
            scopeCache.remove(cacheKey)
            return
        }
        // Loading flags are cleared in the snapshot. Otherwise a restored scope could keep a flag
        // set for a request whose reply will be dropped as stale, and the loaders' guards would
        // block new loads.
        scopeCache[cacheKey] = StageSnapshot(
            listState = currentState.copy(
                isInitialLoading = false,
                isLoadingEarlier = false,
                isLoadingLater = false,
            ),
            loadedGroups = loadedGroups,
            upCursorTime = upCursorTime,
            upCursorId = upCursorId,
            downCursorTime = downCursorTime,
            downCursorId = downCursorId,
        )
    }

    private fun currentScopeCacheKey(): String? {
        val selection = stageState.value
        // No key exists until stages have loaded without error. This blocks caching and makes
        // every in-flight reply stale while stages are failing or reloading.
        if (!selection.hasLoaded || selection.error != null) return null
        // A selected stage id maps through toScopeCacheKey. With no selection, "__event_scope__"
        // is used only when the stage state reports no stages; otherwise the result is null.
        selection.selectedStageId?.let { stageId -> stageId.toScopeCacheKey() }?.let { return it }
        return if (selection.hasNoStages) "__event_scope__" else null
    }

    /** 将赛程分组按比赛日期分区，跳过没有比赛的分组。 */
    private fun List<BattleScheduleGroup>.toSections():
        List<TournamentScheduleSectionUiModel> {
        // The linked map groups by date key, but the sort below fixes the final order: blank keys
        // sort after the rest because false orders before true.
        val byDate = linkedMapOf<String, MutableList<BattleScheduleGroup>>()
        filter { it.battles.isNotEmpty() }
            .forEach { group ->
                byDate.getOrPut(group.sectionDateKey()) { mutableListOf() }.add(group)
            }
        // 未知日期分区（空串）排在最后，其余按日期字典序升序（ISO 日期即为字典序时间序）。
        return byDate.entries
            .sortedWith(compareBy<Map.Entry<String, MutableList<BattleScheduleGroup>>> { it.key.isBlank() }
                .thenBy { it.key })
            .map { (key, groups) ->
                TournamentScheduleSectionUiModel(
                    dateKey = key,
                    dateLabel = formatDateLabel(key),
                    groups = groups.map { it.toGroupUiModel() },
                )
            }
    }

    private fun BattleScheduleGroup.toGroupUiModel(): BilliardMatchBattleGroupUiModel {
        // first() cannot throw here, because toSections drops groups without battles before
        // mapping them.
        val head = battles.first().toUiModel()
        val extra = battles.asSequence().drop(1).map { it.toUiModel() }.toList()
        // The key joins eventCanonicalId and startTime. expandedGroupKeys stores these keys.
        return BilliardMatchBattleGroupUiModel(
            key = "$eventCanonicalId:$startTime",
            eventName = eventShortName.ifBlank { eventName },
            totalBattleCount = battleCount,
            firstBattle = head,
            extraBattles = extra,
        )
    }

    /** 将翻页结果合并进已加载分组：按分组键合并，同组比赛按 id 去重。 */
    private fun mergeGroups(
        existing: List<BattleScheduleGroup>,
        incoming: List<BattleScheduleGroup>,
    ): List<BattleScheduleGroup> {
        // Existing groups keep their positions and new keys are appended in arrival order. For
        // example, existing key K with battles a, b and count 2, merged with incoming K holding b,
        // c and count 3, gives a, b, c with battleCount max(2, 3, 3) = 3.
        val merged = existing.toMutableList()
        val indexByKey = mutableMapOf<String, Int>()
        merged.forEachIndexed { index, it ->
            indexByKey[it.groupKey()] = index
        }
        incoming.forEach { incomingGroup ->
            val key = incomingGroup.groupKey()
            val existingIndex = indexByKey[key]
            if (existingIndex == null) {
                // 全新分组键。
                indexByKey[key] = merged.size
                merged += incomingGroup
            } else {
                // 同键合并：按 matchId 去重，保证组内比赛不重复。
                val current = merged[existingIndex]
                val seenMatchIds = HashSet<String>().apply { current.battles.forEach { add(it.id) } }
                val addition = incomingGroup.battles.filter { seenMatchIds.add(it.id) }
                val combined = current.battles + addition
                merged[existingIndex] = current.copy(
                    battleCount = maxOf(
                        current.battleCount,
                        incomingGroup.battleCount,
                        combined.size,
                    ),
                    battles = combined,
                )
            }
        }
        return merged
    }

    private fun TournamentStage.toUiModel(): TournamentScheduleStageUiModel = TournamentScheduleStageUiModel(
        id = id,
        name = name,
    )

    private fun MatchSummary.toUiModel(): BilliardMatchListItemUiModel {
        // The stage suffix is dropped when blank or already contained in title, ignoring case.
        // Title "X Final" with stage "final" stays "X Final", while stage "Round 1" gives "X Final
        // · Round 1". When title is blank, series is used instead, and if that is blank too, only
        // the stage remains.
        val cleanStage = stage.takeUnless { it.isBlank() || title.contains(it, ignoreCase = true) }
        val rawTitle = title.takeIf { it.isNotBlank() } ?: series
        val cleanTitle = rawTitle.takeIf(String::isNotBlank)
        val mergedTitle = listOfNotNull(cleanTitle, cleanStage).joinToString(TITLE_SEPARATOR)
        // Named live channels win. Only when none has a non-blank name is the channels string
        // split.
        val channelNames = liveChannels.map { it.name }.filter { it.isNotBlank() }
            .ifEmpty { channels.split(CHANNEL_SPLIT_REGEX).filter { it.isNotBlank() } }

        return BilliardMatchListItemUiModel(
            id = id,
            dateKey = date,
            dateHeaderLabel = formatDateLabel(date),
            time = time,
            metaText = mergedTitle,
            leftName = leftPlayer.ifBlank { leftShortName },
            leftAvatarUrl = leftAvatarUrl,
            leftAvatarLabel = leftShortName.ifBlank { leftPlayer.take(1) },
            rightName = rightPlayer.ifBlank { rightShortName },
            rightAvatarUrl = rightAvatarUrl,
            rightAvatarLabel = rightShortName.ifBlank { rightPlayer.take(1) },
            scoreText = if (status == MatchStatus.Upcoming) {
                ""
            } else {
                "${leftScore ?: 0}-${rightScore ?: 0}"
            },
            raceFormat = raceFormat,
            status = status,
            fetchingScore = fetchingScore,
            reserved = reserved,
            reservationSubmitting = id in pendingReservationIds,
            channels = BilliardMatchChannelUiModel.fromNames(channelNames),
            hasLive = hasLive,
            hasReplay = hasReplay,
            liveStarted = liveStarted,
            leftPlayerId = leftPlayerId,
            rightPlayerId = rightPlayerId,
        )
    }

    /**
     * Parsing is strict with a fixed US locale, so only real yyyy-MM-dd dates pass; the output
     * uses the default locale for the weekday name. Any failure, including a null parse result,
     * returns the raw text unchanged.
     */
    private fun formatDateLabel(rawDate: String): String = if (rawDate.isBlank()) {
        DATE_FALLBACK
    } else {
        runCatching {
            val input = SimpleDateFormat(INPUT_DATE_PATTERN, Locale.US).apply {
                isLenient = false
            }
            val output = SimpleDateFormat(OUTPUT_DATE_PATTERN, Locale.getDefault())
            output.format(requireNotNull(input.parse(rawDate)))
        }.getOrDefault(rawDate)
    }

    /**
     * Everything needed to resume a scope: the list state, plus the groups and both cursor pairs
     * that the list state does not hold.
     */
    private data class StageSnapshot(
        val listState: TournamentScheduleListState,
        val loadedGroups: List<BattleScheduleGroup>,
        val upCursorTime: String?,
        val upCursorId: String?,
        val downCursorTime: String?,
        val downCursorId: String?,
    )
}
