/*
 * Drives the match detail screen: every UI event enters through onEvent, which updates one
 * immutable UI state through setState and emits one-off effects such as toasts and navigation
 * through sendEffect. Entering a match runs an admission step and publishes the detail. It then
 * fans out into opening a chat session, loading tabs and starting media automatically. Most async
 * requests capture a token or match id before they launch and check it again on return, so answers
 * for a superseded load, refresh or chat session are dropped. currentDetail mirrors the published
 * detail and most handlers read it, while two paging controllers own chat history and the live
 * timeline and push their state back through the apply functions.
 */
package com.brivirio.billiard.feature.match.ui.vm

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.analytics.UmengStatusValues
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.text.takeUtf16Text
import com.brivirio.billiard.core.common.text.utf16Length
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.ChatFailureReason
import com.brivirio.billiard.core.data.repository.ChatRoomEvent
import com.brivirio.billiard.core.data.repository.ChatRoomRepository
import com.brivirio.billiard.core.data.repository.ChatRoomRequest
import com.brivirio.billiard.core.data.repository.ChatRoomSessionHandle
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.FakeChatRoomRepository
import com.brivirio.billiard.core.data.repository.FakeConfigRepository
import com.brivirio.billiard.core.data.repository.FakeDataRepository
import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.data.repository.MatchChatSendStatus
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.data.repository.MatchPlayerStatComparison
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.data.repository.MatchTabStatus
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionChecker
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionPayload
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionResult
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionStore
import java.util.LinkedHashSet
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The constructor defaults let the view model be built without injection, using fake repositories
 * and an admission checker wired to the same match and data repositories that this instance uses.
 */
@HiltViewModel
class MatchDetailViewModel @Inject constructor(
    internal val repository: MatchRepository,
    private val chatRoomRepository: ChatRoomRepository = FakeChatRoomRepository(),
    internal val dataRepository: DataRepository = FakeDataRepository(),
    private val configRepository: ConfigRepository = FakeConfigRepository(),
    private val admissionChecker: MatchDetailAdmissionChecker = MatchDetailAdmissionChecker(
        matchRepository = repository,
        dataRepository = dataRepository,
    ),
    private val admissionStore: MatchDetailAdmissionStore = MatchDetailAdmissionStore(),
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>(MatchDetailUiState()) {
    /**
     * Match id from the latest Enter. Async requests capture it and compare it on return, so an
     * answer for another match is dropped.
     */
    private var currentMatchId: String = ""
    /**
     * Incremented by every loadAndCheckAdmission. Together with currentMatchId it decides in
     * isCurrentDetailLoad whether a detail-related response still belongs to the current load.
     */
    private var detailLoadToken: Long = 0L
    private var detailLoadJob: Job? = null
    /**
     * Chat sessions are opened only while this is true, and they are closed when the screen leaves
     * the foreground.
     */
    private var foreground: Boolean = false
    /**
     * Last detail that was published or refreshed. It is null while a load is in flight or after a
     * failure, which makes most handlers return early.
     */
    private var currentDetail: MatchDetail? = null
    /**
     * Identity keys of the chat messages already in state, used to drop incoming duplicates. It is
     * rebuilt whenever the history merge produces a new message list.
     */
    private val receivedMessageKeys = LinkedHashSet<String>()
    /**
     * Counter behind nextLocalMessageId. It is never reset, so local ids stay unique across
     * matches within one instance.
     */
    private var localMessageSeed = 0
    /**
     * Auto-play flags and floating handover values from Enter, read by publishAdmittedDetail. That
     * method resets all of them except autoPlayLive after its first publish.
     */
    private var autoPlayReplay: Boolean = false
    private var autoPlayLive: Boolean = true
    private var floatingMediaUrl: String = ""
    private var floatingPlaybackRate: Float = 1f
    private var floatingMediaKind: String = ""
    /**
     * Chat session in use. Async chat results compare their captured session id with this one and
     * are ignored after a switch or stop.
     */
    private var activeChatSession: ChatRoomSessionHandle? = null
    /**
     * Bumped by every open and every stop, so a late openSession result is recognised as stale and
     * the session it opened is closed.
     */
    private var chatOpenToken: Long = 0L
    /**
     * Blocks a double submission while a support or reservation request is still in flight.
     */
    private var supportSubmitting: Boolean = false
    private var reservationSubmitting: Boolean = false
    /**
     * Set while the subscribe hint dialog is showing. Reservation clicks are ignored until the
     * dialog is confirmed or cancelled.
     */
    private var pendingSubscribeHintMatchId: String? = null
    /**
     * Per-request counters for the live tab refresh, player stats, chat room availability and
     * match record. Each request keeps the value it started with and drops its answer if the
     * counter has moved on.
     */
    private var liveTabRefreshToken: Long = 0L
    private var playerStatsRequestToken: Long = 0L
    private var chatRoomAvailabilityToken: Long = 0L
    private var matchRecordRequestToken: Long = 0L
    /**
     * True when admission already supplied player stat rows, so the next loadPlayerStats call can
     * skip one repository request.
     */
    private var reuseAdmissionPlayerStats: Boolean = false
    internal var pendingLiveTimelineRefreshFailureToast: Boolean = false
    /**
     * Elapsed-realtime millis of the live play start being tracked, or null when none is tracked.
     * reportLiveExitIfNeeded reads it and clears it.
     */
    private var livePlayStartedAtElapsed: Long? = null
    /**
     * Built lazily, on first use. The request key is the active session id, or NO_CHAT_SESSION_ID
     * when there is no session. In mergeItems the currentItems go in as the first list, so their
     * order leads and an initialItems entry with the same identity key replaces the earlier entry
     * in place.
     */
    private val chatHistoryPagingController by lazy {
        PagedListController(
            scope = viewModelScope,
            stateProvider = { chatHistoryPagingState },
            stateUpdater = ChatHistoryBoundaryProvider(this),
            loadPage = ChatHistoryPageFetcher(this),
            requestKeyProvider = { activeChatSession?.id ?: NO_CHAT_SESSION_ID },
            mergeItems = { initialItems, currentItems -> mergeChatMessages(currentItems, initialItems) },
            defaultPageSize = CHAT_HISTORY_PAGE_SIZE,
        )
    }
    /**
     * Last chat history paging state. The controller reads it back through stateProvider, and
     * applyChatHistoryPagingState replaces it.
     */
    private var chatHistoryPagingState: PagedListUiState<MatchChatMessage> = PagedListUiState(
        pageSize = CHAT_HISTORY_PAGE_SIZE,
    )
    /**
     * Live timeline pager keyed by currentMatchId, with a page size of 10. Helper objects bound to
     * this view model supply the boundaries, the page loading, the merging and the handling of
     * refresh failures.
     */
    private val liveTimelinePagingController by lazy {
        PagedListController(
            scope = viewModelScope,
            stateProvider = { liveTimelinePagingState },
            stateUpdater = LiveTimelineBoundaryProvider(this),
            loadPage = LiveTimelinePageFetcher(this),
            requestKeyProvider = { currentMatchId },
            mergeItems = LiveTimelineMerge(this),
            onRefreshFailure = LiveTimelineRetryHandler(this),
            defaultPageSize = 10,
        )
    }
    /**
     * Copy of the live timeline paging state. applyLiveTimelinePagingState also puts it into the
     * UI state.
     */
    private var liveTimelinePagingState: PagedListUiState<MatchLiveEvent> = PagedListUiState(
        pageSize = 10,
    )

    /**
     * Chat room events are collected for the whole life of the view model. onChatRoomEvent filters
     * them by the active session, so events from old sessions have no effect.
     */
    init {
        viewModelScope.launch {
            chatRoomRepository.events.collect(MatchDetailViewModelChatRoomEventCollector(this@MatchDetailViewModel))
        }
    }

    /**
     * Routes each UI event to one handler. Paging events for chat history and the live timeline go
     * straight to their controllers.
     */
    override fun onEvent(event: MatchDetailUiEvent) {
        when (event) {
            is MatchDetailUiEvent.Enter -> onEnter(
                matchId = event.matchId,
                admissionToken = event.admissionToken,
                hasLive = event.hasLive,
                autoPlayReplay = event.autoPlayReplay,
                autoPlayLive = event.autoPlayLive,
                floatingMediaUrl = event.floatingMediaUrl,
                floatingPlaybackRate = event.floatingPlaybackRate,
                floatingMediaKind = event.floatingMediaKind,
            )

            is MatchDetailUiEvent.ForegroundChanged -> onForegroundChanged(event.foreground)

            MatchDetailUiEvent.Retry -> onRetry()
            MatchDetailUiEvent.RetryChat -> onRetryChat()
            MatchDetailUiEvent.RetryChatHistory -> onRetryChatHistory()
            MatchDetailUiEvent.LoadPreviousChatHistory -> chatHistoryPagingController.loadMore()
            MatchDetailUiEvent.RetryLiveTimeline -> liveTimelinePagingController.retryInitial()
            MatchDetailUiEvent.RefreshLiveTab -> onRefreshLiveTab()
            MatchDetailUiEvent.LoadMoreLiveTimeline -> liveTimelinePagingController.loadMore()
            MatchDetailUiEvent.RetryLoadMoreLiveTimeline -> liveTimelinePagingController.retryLoadMore()
            MatchDetailUiEvent.RetryPlayerStats -> loadPlayerStats()
            MatchDetailUiEvent.RetryMatchRecord -> loadMatchRecord()
            is MatchDetailUiEvent.MatchRecordClicked -> onMatchRecordClicked(
                battleId = event.battleId,
                autoPlayLive = event.autoPlayLive,
                autoPlayReplay = event.autoPlayReplay,
            )
            MatchDetailUiEvent.BackClicked -> onBackClicked()
            MatchDetailUiEvent.MediaBackClicked -> onMediaBackClicked()
            MatchDetailUiEvent.WatchLiveClicked -> onWatchLiveClicked()
            MatchDetailUiEvent.WatchReplayClicked -> onWatchReplayClicked()
            MatchDetailUiEvent.MediaFullscreenToggled -> onMediaFullscreenToggled()
            MatchDetailUiEvent.LiveRefreshed -> onLiveRefreshed()
            MatchDetailUiEvent.LiveSourceSheetDismissed -> onLiveSourceSheetDismissed()
            is MatchDetailUiEvent.LiveSourceSelected -> onLiveSourceSelected(event.index)
            is MatchDetailUiEvent.LiveQualitySelected -> onLiveQualitySelected(event.url)
            is MatchDetailUiEvent.PlaybackRateSelected -> onPlaybackRateSelected(event.rate)
            is MatchDetailUiEvent.TabSelected -> onTabSelected(event.tab)
            is MatchDetailUiEvent.DraftChanged -> onDraftChanged(event.value)
            MatchDetailUiEvent.SendMessage -> onSendMessage()
            is MatchDetailUiEvent.RetrySend -> onRetrySend(event.messageId)
            is MatchDetailUiEvent.PlayerClicked -> onPlayerClicked(event.playerId)
            is MatchDetailUiEvent.SupportClicked -> onSupportClicked(event.playerId)
            MatchDetailUiEvent.ReservedClicked -> onReservationClicked()
            MatchDetailUiEvent.SubscribeHintConfirmed -> onSubscribeHintConfirmed()
            MatchDetailUiEvent.SubscribeHintCancelled -> onSubscribeHintCancelled()
            // 菜单：开/收 & 选具体项
            MatchDetailUiEvent.MenuClicked -> onMenuClicked()
            MatchDetailUiEvent.MenuDismissed -> onMenuDismissed()
            is MatchDetailUiEvent.MenuActionClicked -> onMenuActionClicked(event.actionKey)
        }
    }

    /**
     * Records the entry options for publishAdmittedDetail, then starts a fresh admission and load
     * for the match.
     */
    private fun onEnter(
        matchId: String,
        admissionToken: Long?,
        hasLive: Boolean?,
        autoPlayReplay: Boolean,
        autoPlayLive: Boolean,
        floatingMediaUrl: String,
        floatingPlaybackRate: Float = 1f,
        floatingMediaKind: String = "",
    ) {
        // The tab is kept only when the same match is entered again while a detail is shown.
        // Entering "m1" twice keeps the selected tab, while switching from "m1" to "m2" does not.
        val preserveTab = currentMatchId == matchId && state.value.detail != null
        currentMatchId = matchId
        this.autoPlayReplay = autoPlayReplay
        this.autoPlayLive = autoPlayLive
        this.floatingMediaUrl = floatingMediaUrl
        // 倍速不大于 0 时回落 1.0。
        this.floatingPlaybackRate = floatingPlaybackRate.takeIf { it > 0f } ?: 1f
        this.floatingMediaKind = floatingMediaKind
        // token 非空时消费预检过的载荷；取不到则走普通加载。
        val admittedPayload = admissionToken?.let { admissionStore.consume(it, matchId) }
        loadAndCheckAdmission(matchId, preserveTab, admittedPayload, hasLive)
    }

    /**
     * Going to the background tears down the chat session and clears its messages. Coming back
     * reopens the session if the current detail allows one.
     */
    private fun onForegroundChanged(isForeground: Boolean) {
        foreground = isForeground
        if (isForeground) {
            openChatIfNeeded()
        } else {
            stopChatSession(clearMessages = true)
        }
    }

    /**
     * Reloads the current match without a payload or hasLive, so resolveAdmission asks the
     * admission checker again. After a failed load the state detail is null, so the tab is not
     * preserved.
     */
    private fun onRetry() = loadAndCheckAdmission(currentMatchId, preserveTab = state.value.detail != null)

    /**
     * Without an active session a forced open runs, which skips the same-session shortcut in
     * openChatIfNeeded. With a session the repository retries it, and on success history paging
     * restarts while the shown messages are kept.
     */
    private fun onRetryChat() {
        val session = activeChatSession
        if (session == null) {
            openChatIfNeeded(force = true)
            return
        }
        setState {
            copy(
                chatConnectionState = ChatConnectionState.Connecting
            )
        }
        viewModelScope.launch {
            when (val result = chatRoomRepository.retrySession(session.id)) {
                is AppResult.Success -> {
                    // Ignore the result if another session replaced this one meanwhile.
                    if (activeChatSession?.id == session.id) {
                        setState {
                            copy(
                                chatConnectionState = ChatConnectionState.Connected
                            )
                        }
                        resetChatHistoryPaging(clearMessages = false)
                        chatHistoryPagingController.enter()
                    }
                }

                is AppResult.Failure -> {
                    // Auth errors map to ChatFailureReason.Auth and every other error maps to
                    // Unknown. The same mapping is used when opening a session.
                    if (activeChatSession?.id == session.id) {
                        setState {
                            copy(
                                chatConnectionState = ChatConnectionState.Failed(
                                    error = result.error,
                                    reason = if (result.error == AppError.Auth) {
                                        ChatFailureReason.Auth
                                    } else {
                                        ChatFailureReason.Unknown
                                    }
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Retries only the step that failed: older pages when loadMoreError is set, otherwise the
     * initial history page. Without a session there is nothing to retry.
     */
    private fun onRetryChatHistory() {
        if (activeChatSession == null) return
        if (chatHistoryPagingState.loadMoreError != null) {
            chatHistoryPagingController.retryLoadMore()
        } else {
            chatHistoryPagingController.retryInitial()
        }
    }

    /**
     * Live viewing time is reported before the screen navigates away.
     */
    private fun onBackClicked() {
        reportLiveExitIfNeeded()
        viewModelScope.launch {
            sendEffect(MatchDetailUiEffect.NavigateBack)
        }
    }

    /**
     * Builds the share link by appending the match id to the configured share base. It returns an
     * empty string when either part is blank. For example, a base "B" and a state match id " m1 "
     * give "Bm1".
     */
    fun currentShareUrl(): String {
        val base = configRepository.getCurrentConfig()
            ?.battleShareUrl
            .orEmpty()
            .ifBlank { return "" }

        // The id in the state is preferred, and currentMatchId is used only while the state has
        // none.
        val matchId = state.value.matchId
            .ifBlank { currentMatchId }
            .trim()
            .ifEmpty { return "" }

        return base + matchId
    }

    /**
     * Back inside a player closes only the player: it reports the live exit for live playback and
     * resets the URL, fullscreen and rate. Back with no media showing leaves the screen.
     */
    private fun onMediaBackClicked() {
        if (state.value.mediaMode == MatchDetailMediaMode.Replay ||
            state.value.mediaMode == MatchDetailMediaMode.Live
        ) {
            if (state.value.mediaMode == MatchDetailMediaMode.Live) {
                reportLiveExitIfNeeded()
            }
            setState {
                copy(
                    mediaMode = MatchDetailMediaMode.None,
                    mediaUrl = "",
                    mediaFullscreen = false,
                    playbackRate = 1f
                )
            }
        } else {
            reportLiveExitIfNeeded()
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.NavigateBack)
            }
        }
    }

    /**
     * Does nothing unless the match status is Live. If no source has a non-blank URL, a
     * NoLiveSource toast appears instead of playback.
     */
    private fun onWatchLiveClicked() {
        val detail = currentDetail
        if (detail?.status != MatchStatus.Live) return
        val primaryLiveUrl = state.value.liveSources
            .firstOrNull { it.url.isNotBlank() }
            ?.url
            ?.takeIf { it.isNotBlank() }
        if (primaryLiveUrl == null) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.NoLiveSource))
            }
            return
        }
        setState {
            copy(
                mediaMode = MatchDetailMediaMode.Live,
                mediaUrl = primaryLiveUrl,
                mediaFullscreen = false,
                playbackRate = 1f
            )
        }
        reportLivePlayStart()
    }

    private fun onLiveSourceSheetDismissed() {
        setState {
            copy(liveSourceSheetVisible = false)
        }
    }

    /**
     * A selection counts only while the sheet is visible and the index is in range. The chosen URL
     * is opened through an effect rather than in the page player.
     */
    private fun onLiveSourceSelected(index: Int) {
        val current = state.value
        if (!current.liveSourceSheetVisible) return
        val source = current.liveSources.getOrNull(index) ?: return
        setState {
            copy(liveSourceSheetVisible = false)
        }
        viewModelScope.launch {
            sendEffect(MatchDetailUiEffect.OpenLiveUrl(source.url))
        }
    }

    /**
     * Switches the live stream URL in place. Blank URLs, modes other than live, and the URL
     * already playing are ignored.
     */
    private fun onLiveQualitySelected(url: String) {
        val target = url.trim()
        if (target.isBlank()) return
        val current = state.value
        if (current.mediaMode != MatchDetailMediaMode.Live || current.mediaUrl == target) return
        setState { copy(mediaUrl = target) }
    }

    private fun onPlaybackRateSelected(rate: Float) {
        if (state.value.mediaMode != MatchDetailMediaMode.Replay) return
        // Anything that is not a positive rate falls back to normal speed.
        val resolvedRate = if (rate > 0f) rate else 1f
        // Compares with a tolerance: going from 1.0 to 1.0005 counts as no change and leaves the
        // state untouched.
        if (abs(state.value.playbackRate - resolvedRate) < 0.001f) return
        setState { copy(playbackRate = resolvedRate) }
    }

    /**
     * A replay is offered only while live has not started. It uses the first non-blank replay URL,
     * and without one nothing happens.
     */
    private fun onWatchReplayClicked() {
        val detail = currentDetail ?: return
        if (detail.liveStarted) return
        val replayUrl = detail.replayUrls.firstOrNull { it.isNotBlank() } ?: return
        setState {
            copy(
                mediaMode = MatchDetailMediaMode.Replay,
                mediaUrl = replayUrl,
                mediaFullscreen = false,
                playbackRate = 1f
            )
        }
    }

    private fun onMediaFullscreenToggled() {
        if (state.value.mediaMode == MatchDetailMediaMode.None) return
        setState {
            copy(mediaFullscreen = !mediaFullscreen)
        }
    }

    /**
     * Fetches the detail again during live playback to learn whether the stream continues. The
     * captured token and match id, plus a second mode check on return, drop the answer if the
     * match changed or the player closed meanwhile. Failures are ignored.
     */
    private fun onLiveRefreshed() {
        if (state.value.mediaMode != MatchDetailMediaMode.Live) return
        val detail = currentDetail ?: return
        val requestMatchId = currentMatchId
        val matchId = detail.id.ifBlank { requestMatchId }
        if (matchId.isBlank()) return
        val requestToken = detailLoadToken
        viewModelScope.launch {
            when (val result = repository.loadMatchDetail(matchId)) {
                is AppResult.Success -> {
                    if (!isCurrentDetailLoad(requestToken, requestMatchId) ||
                        state.value.mediaMode != MatchDetailMediaMode.Live
                    ) return@launch
                    val refreshed = result.value
                    // The stream continues: sources are refreshed and liveReloadToken is bumped so
                    // the player reloads. The old URL is kept when no channel has a usable one.
                    if (refreshed.liveStarted) {
                        currentDetail = refreshed
                        val liveUrl = refreshed.liveChannels.firstOrNull { it.url.isNotBlank() }?.url
                        setState {
                            copy(
                                detail = refreshed,
                                liveSources = refreshed.liveChannels.filter { it.url.isNotBlank() },
                                mediaUrl = liveUrl?.takeIf { it.isNotBlank() } ?: mediaUrl,
                                liveReloadToken = liveReloadToken + 1,
                            )
                        }
                    } else {
                        // The live stream is over: treat the match as finished and leave live playback.
                        reportLiveExitIfNeeded()
                        val endedDetail = refreshed.copy(status = MatchStatus.Finished)
                        currentDetail = endedDetail
                        setState {
                            copy(
                                detail = endedDetail,
                                liveSources = endedDetail.liveChannels.filter { it.url.isNotBlank() },
                                mediaMode = MatchDetailMediaMode.None,
                                mediaUrl = "",
                                mediaFullscreen = false,
                            )
                        }
                        sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.LiveEnded))
                    }
                }

                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * A tab is accepted if it is in the loaded tab list, or if no tabs have loaded yet. Each
     * selection reloads that tab's data. The chat room availability check runs only when moving
     * into the chat tab from another tab.
     */
    private fun onTabSelected(tab: MatchDetailTab) {
        if (state.value.tabs.isNotEmpty() && state.value.tabs.none { it.tab == tab }) return
        val previousTab = state.value.selectedTab
        setState {
            copy(selectedTab = tab)
        }
        loadSelectedTab(tab)
        if (tab == MatchDetailTab.ChatRoom && previousTab != tab) {
            refreshChatRoomAvailability()
        }
    }

    /**
     * Fetches the detail again and publishes it, including chatRoomAvailable. Its own token lets
     * markChatRoomClosed void a request in flight, so stale data cannot restore a closed room. The
     * detail-load check drops answers that arrive after the match was replaced.
     */
    private fun refreshChatRoomAvailability() {
        val detail = currentDetail ?: return
        val requestedMatchId = currentMatchId
        val detailMatchId = detail.id.ifBlank { requestedMatchId }
        if (detailMatchId.isBlank()) return
        val requestToken = ++chatRoomAvailabilityToken
        val requestId = detailLoadToken
        viewModelScope.launch {
            when (val result = repository.loadMatchDetail(detailMatchId)) {
                is AppResult.Success -> {
                    if (requestToken != chatRoomAvailabilityToken || !isCurrentDetailLoad(requestId, requestedMatchId)) return@launch
                    currentDetail = result.value
                    setState {
                        copy(
                            matchId = result.value.id.ifBlank { detailMatchId },
                            title = result.value.title,
                            series = result.value.series,
                            description = result.value.content,
                            detail = result.value,
                            liveSources = result.value.liveChannels.filter { it.url.isNotBlank() },
                        )
                    }
                }

                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * Marks the room unavailable in currentDetail only, and the caller publishes the returned
     * copy. Bumping the token stops a pending refreshChatRoomAvailability from writing back the
     * old flag. Returns null when there is no detail.
     */
    private fun markChatRoomClosed(): MatchDetail? {
        chatRoomAvailabilityToken++
        val closedDetail = currentDetail
            ?.copy(chatRoomAvailable = false)
            ?: return null
        currentDetail = closedDetail
        return closedDetail
    }

    /**
     * The live tab refreshes its timeline except for upcoming matches. The chat tab needs nothing
     * here, because chat follows the session lifecycle instead.
     */
    private fun loadSelectedTab(tab: MatchDetailTab) {
        when (tab) {
            MatchDetailTab.Live -> {
                if (currentDetail?.status != MatchStatus.Upcoming) {
                    refreshLiveTimeline(notifyFailure = false)
                }
            }

            MatchDetailTab.ChatRoom -> Unit
            MatchDetailTab.MatchRecord -> loadMatchRecord()
            MatchDetailTab.PlayerStats -> loadPlayerStats()
        }
    }

    /**
     * Pull-to-refresh for the live tab: reloads the detail, then refreshes the timeline. A call
     * made while liveTabRefreshing is true is ignored.
     */
    private fun onRefreshLiveTab() {
        val detail = currentDetail ?: return
        if (state.value.liveTabRefreshing) return
        val requestMatchId = currentMatchId
        val matchId = detail.id.ifBlank { requestMatchId }.takeIf { it.isNotBlank() } ?: return

        liveTabRefreshToken += 1L
        val requestToken = liveTabRefreshToken
        val detailToken = detailLoadToken
        setState { copy(liveTabRefreshing = true) }

        viewModelScope.launch {
            val result = repository.loadMatchDetail(matchId)
            // Ignore the response if a newer refresh or detail load has started meanwhile.
            if (!isCurrentLiveTabRefresh(requestToken, detailToken, requestMatchId)) return@launch
            val refreshedDetail = when (result) {
                is AppResult.Success -> result.value.also { loaded ->
                    currentDetail = loaded
                    setState {
                        copy(
                            matchId = loaded.id.ifBlank { matchId },
                            title = loaded.title,
                            series = loaded.series,
                            description = loaded.content,
                            detail = loaded,
                            liveSources = loaded.liveChannels.filter { channel -> channel.url.isNotBlank() }
                        )
                    }
                }

                is AppResult.Failure -> {
                    sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.RefreshFailed))
                    null
                }
            }

            // If the detail reload failed, the last known detail decides whether a timeline
            // exists. notifyFailure is then false, so the user sees only the RefreshFailed toast
            // and not a second one from the timeline.
            val timelineDetail = refreshedDetail ?: currentDetail
            if (timelineDetail?.status != MatchStatus.Upcoming) {
                refreshLiveTimeline(notifyFailure = refreshedDetail != null)
            }

            // Only a refresh that is still current clears the flag. A newer refresh owns the flag,
            // and a new detail load has already cleared it in resetMatchTabData.
            if (isCurrentLiveTabRefresh(requestToken, detailToken, requestMatchId)) {
                setState { copy(liveTabRefreshing = false) }
            }
        }
    }

    /**
     * A refresh is skipped while any page load is running. A failure toast is requested only when
     * timeline items are already on screen, so an empty list never asks for one.
     */
    private fun refreshLiveTimeline(notifyFailure: Boolean) {
        if (liveTimelinePagingState.isInitialLoading || liveTimelinePagingState.isRefreshing || liveTimelinePagingState.isLoadingMore) {
            return
        }
        pendingLiveTimelineRefreshFailureToast = notifyFailure && liveTimelinePagingState.items.isNotEmpty()
        liveTimelinePagingController.refresh()
    }

    /**
     * A live tab refresh is current only if no newer refresh has started and the same detail load
     * and match are still active.
     */
    private fun isCurrentLiveTabRefresh(
        requestToken: Long,
        detailToken: Long,
        requestMatchId: String
    ): Boolean {
        return requestToken == liveTabRefreshToken && isCurrentDetailLoad(detailToken, requestMatchId)
    }

    /**
     * Rows that admission supplied are used once: the first call after publishing clears the flag
     * and returns early, so a later retry does reach the repository.
     */
    private fun loadPlayerStats() {
        val detail = currentDetail ?: return
        if (reuseAdmissionPlayerStats && state.value.playerStatRows.isNotEmpty()) {
            reuseAdmissionPlayerStats = false
            return
        }
        reuseAdmissionPlayerStats = false
        val requestMatchId = currentMatchId
        val requestedProviderMatchId = detail.id.ifBlank { requestMatchId }.takeIf { it.isNotBlank() } ?: return
        playerStatsRequestToken += 1L
        val requestToken = playerStatsRequestToken
        // The spinner appears only when no rows are shown yet. Existing rows stay visible while
        // they reload.
        setState {
            copy(
                playerStatsLoading = playerStatRows.isEmpty(),
                playerStatsLoaded = if (playerStatRows.isEmpty()) false else playerStatsLoaded,
                playerStatsError = null
            )
        }
        viewModelScope.launch {
            when (val result = dataRepository.loadMatchPlayerStatComparison(requestedProviderMatchId)) {
                is AppResult.Success -> {
                    if (requestToken != playerStatsRequestToken || currentMatchId != requestMatchId) return@launch
                    // The answer is also dropped when the detail was replaced by one with another
                    // id, because the rows are built from the captured detail.
                    if (currentDetail?.id != detail.id) return@launch
                    setState {
                        copy(
                            playerStatRows = result.value.toUiRows(detail),
                            playerStatsLoaded = true,
                            playerStatsLoading = false,
                            playerStatsError = null
                        )
                    }
                }

                is AppResult.Failure -> {
                    if (requestToken != playerStatsRequestToken || currentMatchId != requestMatchId) return@launch
                    // On failure playerStatsLoaded stays true while earlier rows remain, so the
                    // error sits beside data instead of replacing it.
                    setState {
                        copy(
                            playerStatsLoading = false,
                            playerStatsLoaded = playerStatRows.isNotEmpty(),
                            playerStatsError = result.error
                        )
                    }
                }
            }
        }
    }

    /**
     * Loads both players' battles in the event. Ids are trimmed, blanks are dropped and duplicates
     * are removed, so " p1" and "p1" become a single request id "p1".
     */
    private fun loadMatchRecord() {
        val detail = currentDetail ?: return
        val requestMatchId = currentMatchId
        matchRecordRequestToken += 1L
        val requestToken = matchRecordRequestToken
        val playerIds = listOf(detail.leftPlayer.playerId, detail.rightPlayer.playerId)
            .map(String::trim)
            .filter(String::isNotBlank)
            .distinct()
        val eventId = detail.eventCanonicalId.trim()
        // Without an event id or any player id there is nothing to query. The tab then shows as
        // loaded with no groups rather than as an error.
        if (eventId.isBlank() || playerIds.isEmpty()) {
            setState {
                copy(
                    matchRecordLoading = false,
                    matchRecordLoaded = true,
                    matchRecordError = null,
                    matchRecordGroups = emptyList()
                )
            }
            return
        }
        setState { copy(matchRecordLoading = true, matchRecordError = null) }
        viewModelScope.launch {
            when (val result = repository.loadPlayerEventBattles(
                playerIds = playerIds,
                eventCanonicalId = eventId
            )) {
                is AppResult.Success -> {
                    if (requestToken != matchRecordRequestToken || currentMatchId != requestMatchId) return@launch
                    // Groups are built from the newest detail, so a refresh made during the
                    // request is reflected. The captured detail is the fallback.
                    val latestDetail = currentDetail ?: detail
                    setState {
                        copy(
                            matchRecordLoading = false,
                            matchRecordLoaded = true,
                            matchRecordError = null,
                            matchRecordGroups = result.value.toMatchRecordUi(latestDetail)
                        )
                    }
                }

                is AppResult.Failure -> {
                    if (requestToken != matchRecordRequestToken || currentMatchId != requestMatchId) return@launch
                    setState {
                        copy(
                            matchRecordLoading = false,
                            matchRecordLoaded = matchRecordGroups.isNotEmpty(),
                            matchRecordError = result.error
                        )
                    }
                }
            }
        }
    }

    // Shows the loading indicator only when no record groups are present yet.
    private fun loadMatchRecordState(
        state: MatchDetailUiState,
    ): MatchDetailUiState {
        return state.copy(
            matchRecordLoading = state.matchRecordGroups.isEmpty(),
            matchRecordLoaded = state.matchRecordGroups.isNotEmpty() && state.matchRecordLoaded,
            matchRecordError = null,
        )
    }

    /**
     * Opening the record of the match already shown only shows a CurrentMatch toast. Any other
     * trimmed battle id opens as a new match with the given auto-play flags.
     */
    private fun onMatchRecordClicked(
        battleId: String,
        autoPlayLive: Boolean,
        autoPlayReplay: Boolean,
    ) {
        val targetMatchId = battleId.trim()
        if (targetMatchId.isBlank()) return
        if (targetMatchId == currentDetail?.id || targetMatchId == currentMatchId) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.CurrentMatch))
            }
            return
        }

        viewModelScope.launch {
            sendEffect(
                MatchDetailUiEffect.OpenMatch(
                    targetMatchId,
                    autoPlayReplay,
                    autoPlayLive,
                ),
            )
        }
    }

    /**
     * The draft is cut to MAX_CHAT_MESSAGE_LENGTH with takeUtf16Text. If that changed the input,
     * the shortened text is kept and a MessageTooLong toast is shown.
     */
    private fun onDraftChanged(value: String) {
        val previousSafeValue = value.takeUtf16Text(MAX_CHAT_MESSAGE_LENGTH)
        setState {
            copy(
                draftMessage = previousSafeValue,
            )
        }
        if (previousSafeValue != value) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.MessageTooLong))
            }
        }
    }

    /**
     * Sending needs an active session, an available room, a Connected state and a non-blank
     * trimmed draft. The length is checked again on the trimmed text, and a muted profile stops
     * the send with a toast.
     */
    private fun onSendMessage() {
        val session = activeChatSession ?: return
        val detail = currentDetail ?: return
        if (!detail.chatRoomAvailable) return
        if (state.value.chatConnectionState != ChatConnectionState.Connected) return
        val content = state.value.draftMessage.trim()
        if (content.isBlank()) return
        if (content.utf16Length() > MAX_CHAT_MESSAGE_LENGTH) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.MessageTooLong))
            }
            return
        }
        withChatPostingPermission {
            enqueueChatMessage(session, content)
        }
    }

    /**
     * A retry is accepted only for a message still in the list. retryChatMessage further requires
     * that message to be in the Failed state.
     */
    private fun onRetrySend(messageId: String) {
        val session = activeChatSession ?: return
        val detail = currentDetail ?: return
        if (!detail.chatRoomAvailable) return
        if (state.value.chatConnectionState != ChatConnectionState.Connected) return
        state.value.chatMessages.firstOrNull { it.id == messageId } ?: return
        withChatPostingPermission {
            retryChatMessage(session, messageId)
        }
    }


    /**
     * Adds the message at once with a local id and Sending status, and switches to the chat tab.
     * The draft is cleared when its trimmed text equals the content being sent. sendMessage later
     * flips the status to Sent or Failed.
     */
    private fun enqueueChatMessage(session: ChatRoomSessionHandle, content: String) {
        if (activeChatSession?.id != session.id) return
        if (state.value.chatConnectionState != ChatConnectionState.Connected) return
        val localMessageId = nextLocalMessageId()
        val displayName = ownChatDisplayName()
        val pendingMessage = MatchChatMessage(
            id = localMessageId,
            userName = displayName,
            content = content,
            sendStatus = MatchChatSendStatus.Sending,
            isMine = true,
        )
        setState {
            copy(
                selectedTab = MatchDetailTab.ChatRoom,
                chatMessages = chatMessages + pendingMessage,
                draftMessage = if (draftMessage.trim() == content) "" else draftMessage,
            )
        }
        sendMessage(session, localMessageId, content)
    }

    /**
     * Only a Failed message is resent. It goes back to Sending under the same id, so the result of
     * the new send updates the same entry.
     */
    private fun retryChatMessage(session: ChatRoomSessionHandle, messageId: String) {
        if (activeChatSession?.id != session.id) return
        if (state.value.chatConnectionState != ChatConnectionState.Connected) return
        val target = state.value.chatMessages.firstOrNull { it.id == messageId && it.sendStatus == MatchChatSendStatus.Failed }
            ?: return
        setState {
            copy(
                chatMessages = chatMessages.map { message ->
                    if (message.id == messageId) {
                        message.copy(
                            sendStatus = MatchChatSendStatus.Sending,
                        )
                    } else {
                        message
                    }
                },
            )
        }
        sendMessage(session, messageId, target.content)
    }

    /**
     * Nickname of the cached profile, or an empty string when none is cached.
     */
    private fun ownChatDisplayName(): String {
        return dataRepository.getCachedUserProfile()?.nickname.orEmpty()
    }

    /**
     * A muted profile gets a Muted toast and the action is skipped. Without a cached profile the
     * action is allowed.
     */
    private fun withChatPostingPermission(onAllowed: () -> Unit) {
        val profile = dataRepository.getCachedUserProfile()
        if (profile?.muted == true) {
            showChatToast(MatchDetailToastCode.Muted)
            return
        }
        onAllowed()
    }

    private fun showChatToast(code: MatchDetailToastCode) {
        viewModelScope.launch {
            sendEffect(MatchDetailUiEffect.ShowToast(code))
        }
    }

    /**
     * Opens the clicked player's page with the match context. An id matching neither side selects
     * the right player, and a blank id on that player gives a PlayerProfileUnavailable toast.
     * Scores are taken from the clicked player's side: for the right player the own score is
     * rightScore and the opponent's is leftScore.
     */
    private fun onPlayerClicked(playerId: String) {
        val detail = currentDetail ?: return
        val leftPlayer = detail.leftPlayer
        val rightPlayer = detail.rightPlayer
        val isLeftPlayer = leftPlayer.playerId == playerId
        val player = if (isLeftPlayer) leftPlayer else rightPlayer
        val opponent = if (isLeftPlayer) rightPlayer else leftPlayer
        if (player.playerId.isBlank()) {
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.PlayerProfileUnavailable))
            }
            return
        }
        if (player.name.isNotBlank()) {
            // The click is tracked only when the player has a name.
            UmengTrack.playerClick(player.playerId, player.name, "match_detail")
        }
        viewModelScope.launch {
            val target = MatchPlayerNavTarget(
                player.playerId,
                player.name,
                player.avatarUrl,
                // Fall back to the first letter of the name when no avatar label is set.
                player.avatarLabel.ifBlank { player.name.take(1) },
                player.country,
                player.seed,
                player.recentForm,
                player.winRate,
                player.highlight,
                detail.title,
                detail.stage,
                if (isLeftPlayer) detail.leftScore else detail.rightScore,
                opponent.name,
                if (isLeftPlayer) detail.rightScore else detail.leftScore,
            )
            sendEffect(MatchDetailUiEffect.OpenPlayer(target))
        }
    }

    private fun onMenuClicked() {
        setState { copy(menuVisible = true) }
    }

    private fun onMenuDismissed() {
        setState { copy(menuVisible = false) }
    }

    /**
     * The menu closes first. The keys "subscribe", "share" and "feedback" map to their own toasts,
     * and any other key shows FeatureInProgress.
     */
    private fun onMenuActionClicked(actionKey: String) {
        setState { copy(menuVisible = false) }
        viewModelScope.launch {
            val code = when (actionKey) {
                "subscribe" -> MatchDetailToastCode.Subscribed
                "share" -> MatchDetailToastCode.ShareComingSoon
                "feedback" -> MatchDetailToastCode.FeedbackComingSoon
                else -> MatchDetailToastCode.FeatureInProgress
            }
            sendEffect(MatchDetailUiEffect.ShowToast(code))
        }
    }

    /**
     * Starts a full reload. The previous job is cancelled, and the old detail, tab data, chat
     * session and media are cleared before the new request starts. Admitted and Unavailable
     * results check the token here, and failures check it inside handleDetailLoadFailure.
     */
    private fun loadAndCheckAdmission(
        matchId: String,
        preserveTab: Boolean,
        admittedPayload: MatchDetailAdmissionPayload? = null,
        hasLive: Boolean? = null,
    ) {
        // Each load gets a new token so results of superseded loads can be ignored.
        val requestToken = ++detailLoadToken
        detailLoadJob?.cancel()
        currentDetail = null
        resetMatchTabData()
        stopChatSession(true)
        setState {
            copy(
                loading = true,
                matchId = matchId,
                title = "",
                error = null,
                mediaMode = MatchDetailMediaMode.None,
                mediaUrl = "",
                menuVisible = false,
            )
        }
        detailLoadJob = viewModelScope.launch {
            when (val result = resolveAdmission(matchId, admittedPayload, hasLive)) {
                is MatchDetailAdmissionResult.Admitted -> {
                    if (!isCurrentDetailLoad(requestToken, matchId)) return@launch
                    val detail = result.payload.detail
                    // An admitted result that carries no detail is treated as an unknown load
                    // failure.
                    if (detail == null) {
                        handleDetailLoadFailure(AppError.Unknown, requestToken, matchId)
                        return@launch
                    }
                    publishAdmittedDetail(detail, preserveTab, result.payload.comparison)
                }
                MatchDetailAdmissionResult.Unavailable -> {
                    if (!isCurrentDetailLoad(requestToken, matchId)) return@launch
                    // When no match is available, the screen closes with a no-live message.
                    sendEffect(MatchDetailUiEffect.CloseWithToast(R.string.match_detail_no_live))
                }
                is MatchDetailAdmissionResult.Failure ->
                    handleDetailLoadFailure(result.error, requestToken, matchId)
            }
        }
    }

    /**
     * Picks the admission path. A payload that already holds a detail is used directly. With no
     * payload and hasLive not true, the checker decides. Otherwise the detail is loaded here: a
     * payload without a detail gets the loaded one copied in and keeps its comparison, and with no
     * payload a new payload with a null comparison is made. So hasLive = true skips the checker.
     */
    private suspend fun resolveAdmission(
        matchId: String,
        admittedPayload: MatchDetailAdmissionPayload?,
        hasLive: Boolean?,
    ): MatchDetailAdmissionResult {
        if (admittedPayload?.detail != null) {
            return MatchDetailAdmissionResult.Admitted(admittedPayload)
        }
        if (admittedPayload == null && hasLive != true) {
            return admissionChecker.check(matchId)
        }
        return when (val result = repository.loadMatchDetail(matchId)) {
            is AppResult.Failure -> MatchDetailAdmissionResult.Failure(result.error)
            is AppResult.Success -> MatchDetailAdmissionResult.Admitted(
                admittedPayload?.copy(detail = result.value)
                    ?: MatchDetailAdmissionPayload(matchId, result.value, null)
            )
        }
    }

    /**
     * Chooses the media to start: a handed-over floating URL if there is one, otherwise the first
     * usable live channel or replay allowed by the auto-play flags.
     */
    private fun resolveAutoMediaStart(
        detail: MatchDetail,
        autoPlayLive: Boolean,
        autoPlayReplay: Boolean,
        floatingMediaUrl: String,
        floatingMediaKind: String = "",
    ): AutoMediaStart {
        val requestedUrl = floatingMediaUrl.trim()
        // Without a handover URL, live wins over replay when both are allowed and available.
        // Otherwise nothing plays.
        if (requestedUrl.isBlank()) {
            val availableLiveUrl = detail.liveChannels.firstOrNull { channel -> channel.url.isNotBlank() }?.url.orEmpty()
            val availableReplayUrl = detail.replayUrls.firstOrNull { url -> url.isNotBlank() }.orEmpty()
            if (autoPlayLive && detail.liveStarted && availableLiveUrl.isNotBlank()) {
                return AutoMediaStart(MatchDetailMediaMode.Live, availableLiveUrl)
            }
            if (autoPlayReplay && detail.hasReplay && availableReplayUrl.isNotBlank()) {
                return AutoMediaStart(MatchDetailMediaMode.Replay, availableReplayUrl)
            }
            return AutoMediaStart(MatchDetailMediaMode.None, "")
        }
        val requestedLiveUrl = detail.liveChannels.firstOrNull { channel ->
            mediaUrlsEqual(channel.url, requestedUrl)
        }?.url.orEmpty()
        if (requestedLiveUrl.isNotBlank()) {
            return AutoMediaStart(MatchDetailMediaMode.Live, requestedLiveUrl)
        }
        val requestedReplayUrl = detail.replayUrls.firstOrNull { url ->
            mediaUrlsEqual(url, requestedUrl)
        }.orEmpty()
        if (requestedReplayUrl.isNotBlank()) {
            return AutoMediaStart(MatchDetailMediaMode.Replay, requestedReplayUrl)
        }
        // A handover URL that matches nothing still plays. A kind of "replay" in any letter case
        // picks Replay, any other kind (including empty) picks Live, and the URL is normalized.
        val mode = if (floatingMediaKind.equals("replay", ignoreCase = true)) {
            MatchDetailMediaMode.Replay
        } else {
            MatchDetailMediaMode.Live
        }
        return AutoMediaStart(mode, normalizeMediaUrl(requestedUrl))
    }

    /**
     * Blank URLs never count as equal, so two empty strings do not match.
     */
    private fun mediaUrlsEqual(left: String, right: String): Boolean {
        val normalizedLeft = normalizeMediaUrl(left)
        val normalizedRight = normalizeMediaUrl(right)
        return normalizedLeft.isNotBlank() && normalizedLeft == normalizedRight
    }

    private fun normalizeMediaUrl(url: String): String {
        val trimmed = url.trim()
        return if (trimmed.startsWith("http://", ignoreCase = true)) {
            "https://" + trimmed.substring("http://".length)
        } else {
            trimmed
        }
    }

    /**
     * Publishes the admitted detail to UI state and starts the dependent work (chat, match tabs,
     * media and live play tracking).
     */
    private fun publishAdmittedDetail(
        detail: MatchDetail,
        preserveTab: Boolean,
        comparison: MatchPlayerStatComparison?,
    ) {
        currentDetail = detail
        val comparisonRows = comparison?.let { cmp ->
            cmp.toUiRows(detail)
        }.orEmpty()
        // Only non-empty admission rows are kept. The flag lets loadPlayerStats skip its next
        // request.
        reuseAdmissionPlayerStats = comparisonRows.isNotEmpty()
        val resolvedMediaStart = resolveAutoMediaStart(
            detail = detail,
            autoPlayLive = autoPlayLive,
            autoPlayReplay = autoPlayReplay,
            floatingMediaUrl = floatingMediaUrl,
            floatingMediaKind = floatingMediaKind,
        )
        // The handed-over rate applies only to replay. Live always starts at 1x, and a rate that
        // is not positive falls back to 1.
        val resolvedPlaybackRate = if (resolvedMediaStart.mode == MatchDetailMediaMode.Replay) {
            floatingPlaybackRate.takeIf { it > 0f } ?: 1f
        } else {
            1f
        }
        // The one-shot handover values are cleared, so a retry or reload does not start them
        // again. autoPlayLive is left as it was entered.
        autoPlayReplay = false
        floatingMediaUrl = ""
        floatingPlaybackRate = 1f
        floatingMediaKind = ""
        // Tabs are cleared here and refilled by loadMatchTabs. The chat state goes to Idle before
        // openChatIfNeeded moves it on.
        setState {
            copy(
                loading = false,
                matchId = detail.id,
                title = detail.title,
                series = detail.series,
                description = detail.content,
                detail = detail,
                chatMessages = emptyList(),
                chatConnectionState = ChatConnectionState.Idle,
                tabs = emptyList(),
                playerStatsLoading = comparisonRows.isEmpty(),
                playerStatsLoaded = comparisonRows.isNotEmpty(),
                playerStatsError = null,
                liveSources = detail.liveChannels.filterNot { it.url.isBlank() },
                mediaMode = resolvedMediaStart.mode,
                mediaUrl = resolvedMediaStart.url,
                playbackRate = resolvedPlaybackRate,
                playerStatRows = comparisonRows,
            )
        }
        openChatIfNeeded()
        // The current detailLoadToken is passed along, so a tab list that arrives after another
        // load has started is dropped.
        loadMatchTabs(
            matchId = detail.id.ifBlank { currentMatchId },
            requestToken = detailLoadToken,
            requestedMatchId = currentMatchId,
            preserveSelection = preserveTab,
        )
        if (resolvedMediaStart.mode == MatchDetailMediaMode.Live) {
            reportLivePlayStart()
        }
    }

    /**
     * Play start is tracked only with a known match id. The match id also serves as the live
     * session id, and a blank event id is sent as null.
     */
    private fun reportLivePlayStart() {
        val matchId = currentDetail?.id?.ifBlank { currentMatchId }.orEmpty()
        if (matchId.isBlank()) {
            return
        }
        livePlayStartedAtElapsed = SystemClock.elapsedRealtime()
        UmengTrack.livePlayStart(
            matchId = matchId,
            liveSessionId = matchId,
            eventCanonicalId = currentDetail?.eventCanonicalId?.takeIf { value -> value.isNotBlank() },
        )
    }

    /**
     * Clearing the timestamp first means each start is reported at most once, even when back
     * handling and onCleared both call this. The duration is in whole seconds and never negative:
     * a start at 10000 ms and an exit at 75500 ms give 65.
     */
    private fun reportLiveExitIfNeeded() {
        val startedAt = livePlayStartedAtElapsed ?: return
        livePlayStartedAtElapsed = null
        val matchId = currentDetail?.id?.ifBlank { currentMatchId }.orEmpty()
        if (matchId.isBlank()) {
            return
        }
        val duration = ((SystemClock.elapsedRealtime() - startedAt) / 1000L).toInt().coerceAtLeast(0)
        UmengTrack.liveExit(
            matchId = matchId,
            liveSessionId = matchId,
            eventCanonicalId = currentDetail?.eventCanonicalId?.takeIf { value -> value.isNotBlank() },
            playDurationSec = duration,
        )
    }

    /**
     * Reports a share only when the match id and channel are both known. A blank event id is
     * replaced by the match id.
     */
    fun reportMatchShare(channel: String) {
        val detail = currentDetail ?: return
        val matchId = detail.id.ifBlank { currentMatchId }
        if (matchId.isBlank() || channel.isBlank()) {
            return
        }
        UmengTrack.matchShare(
            matchId = matchId,
            matchStatus = UmengStatusValues.fromMatchStatusName(detail.status.name),
            eventCanonicalId = detail.eventCanonicalId.trim().ifBlank { matchId },
            shareChannel = channel,
            hasLive = detail.hasLive,
        )
    }

    /**
     * Toggles the match reservation. A pending subscribe hint is shown instead when one is due;
     * otherwise the toggle is applied optimistically and reverted when the request fails.
     */
    private fun onReservationClicked() {
        val detail = currentDetail ?: return
        if (reservationSubmitting || pendingSubscribeHintMatchId != null) return
        val matchId = detail.id.ifBlank { currentMatchId }
        if (matchId.isBlank()) return
        val isReserved = detail.reserved
        // The hint can appear only when reserving, not when cancelling, and only if the store
        // hands one out. The toggle then waits for the dialog's answer.
        if (!isReserved && RepositoryProvider.subscriptionHintStore?.consumeMatchReservationHint() == true) {
            pendingSubscribeHintMatchId = matchId
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowSubscribeHintDialog)
            }
            return
        }
        // The UI shows the flipped state at once. Success applies the value from the server, and
        // failure restores isReserved.
        reservationSubmitting = true
        val predictedDetail = detail.copy(reserved = !isReserved)
        currentDetail = predictedDetail
        setState { copy(detail = predictedDetail) }
        viewModelScope.launch {
            when (val result = repository.toggleMatchReservation(matchId)) {
                is AppResult.Success -> {
                    val reservedAfter = result.value
                    currentDetail = currentDetail?.copy(reserved = reservedAfter)
                    setState { copy(detail = currentDetail) }
                    sendEffect(
                        MatchDetailUiEffect.ShowToast(
                            if (reservedAfter) MatchDetailToastCode.BookingSuccess else MatchDetailToastCode.BookingCancelled,
                        ),
                    )
                    // Tracking and vibration run only when the match ends up reserved, not on
                    // cancellation.
                    if (reservedAfter) {
                        reportMatchReserveSuccess(matchId)
                        sendEffect(MatchDetailUiEffect.VibrateReservationSuccess)
                    }
                }

                is AppResult.Failure -> {
                    currentDetail = currentDetail?.copy(reserved = isReserved)
                    setState { copy(detail = currentDetail) }
                    sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.BookingFailed))
                }
            }
            // Reset after either outcome, so the next click is accepted.
            reservationSubmitting = false
        }
    }

    /**
     * 场次预约成功埋点；eventCanonicalId 为空时以 matchId 代替。
     */
    private fun reportMatchReserveSuccess(matchId: String) {
        val detail = currentDetail ?: return
        UmengTrack.matchReserveSuccess(
            matchId = matchId,
            matchStatus = UmengStatusValues.fromMatchStatusName(detail.status.name),
            playerAId = detail.leftPlayer.playerId,
            playerBId = detail.rightPlayer.playerId,
            eventCanonicalId = detail.eventCanonicalId.trim().ifBlank { matchId },
        )
    }

    /**
     * The pending id is cleared before the call because onReservationClicked returns early while
     * it is set.
     */
    private fun onSubscribeHintConfirmed() {
        if (pendingSubscribeHintMatchId == null) return
        pendingSubscribeHintMatchId = null
        onReservationClicked()
    }

    /**
     * Cancelling clears the pending id and resets the hint state in the store.
     */
    private fun onSubscribeHintCancelled() {
        if (pendingSubscribeHintMatchId == null) return
        pendingSubscribeHintMatchId = null
        RepositoryProvider.subscriptionHintStore?.resetMatchReservationHint()
    }

    /**
     * A player can be supported only once per match. An existing supported player or disabled
     * support gives a toast, and on success the support state from the server replaces the one in
     * the detail.
     */
    private fun onSupportClicked(playerId: String) {
        val detail = currentDetail ?: return
        if (playerId.isBlank() || supportSubmitting) return
        val matchId = detail.id.ifBlank { currentMatchId }
        if (matchId.isBlank()) return
        val support = detail.support
        if (!support.supportedPlayerId.isNullOrBlank()) {
            viewModelScope.launch { sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.SupportAlready)) }
            return
        }
        if (!support.supportEnabled) {
            viewModelScope.launch { sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.SupportNotAvailable)) }
            return
        }
        supportSubmitting = true
        viewModelScope.launch {
            when (val result = repository.supportMatchPlayer(matchId, playerId)) {
                is AppResult.Success -> {
                    val updated = currentDetail?.copy(support = result.value)
                    currentDetail = updated
                    setState { copy(detail = updated) }
                    sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.SupportSuccess))
                }
                is AppResult.Failure -> {
                    sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.SupportFailed))
                }
            }
            supportSubmitting = false
        }
    }

    /**
     * Stale answers are dropped through the detail-load check. An empty tab list keeps the old
     * selection and loads nothing, and failures leave the tabs unchanged.
     */
    private fun loadMatchTabs(matchId: String, requestToken: Long, requestedMatchId: String?, preserveSelection: Boolean) {
        if (matchId.isBlank()) return
        viewModelScope.launch {
            when (val result = repository.loadMatchJoinAndTabs(matchId)) {
                is AppResult.Success -> {
                    if (!isCurrentDetailLoad(requestToken, requestedMatchId)) return@launch
                    val tabs = result.value.tabs.toTabUiModels()
                    // 保留仍然存在的当前 Tab，否则选第一个
                    val selected = if (preserveSelection && tabs.any { it.tab == state.value.selectedTab }) {
                        state.value.selectedTab
                    } else {
                        tabs.firstOrNull()?.tab ?: state.value.selectedTab
                    }
                    setState { copy(selectedTab = selected, tabs = tabs) }
                    if (tabs.isNotEmpty()) {
                        loadSelectedTab(selected)
                    }
                }

                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * Maps server tab codes to tabs. Unknown codes are dropped, a repeated tab keeps its first
     * entry, and a blank name becomes null. For example, codes "data", "x", "data" give a single
     * PlayerStats tab.
     */
    private fun List<MatchTabStatus>.toTabUiModels(): List<MatchDetailTabUiModel> {
        return this
            .mapNotNull { tab ->
                val detailTab = when (tab.code) {
                    "timeLine" -> MatchDetailTab.Live
                    "data" -> MatchDetailTab.PlayerStats
                    "matchRecord" -> MatchDetailTab.MatchRecord
                    "chatRoom" -> MatchDetailTab.ChatRoom
                    else -> null
                } ?: return@mapNotNull null
                MatchDetailTabUiModel(detailTab, tab.name.takeIf { it.isNotBlank() })
            }
            .distinctBy { it.tab }
    }

    /**
     * A failure from an outdated load is ignored. Otherwise the detail, tab data, chat and media
     * are cleared and the error is shown.
     */
    private fun handleDetailLoadFailure(error: AppError, requestToken: Long, requestedMatchId: String?) {
        if (!isCurrentDetailLoad(requestToken, requestedMatchId)) return
        reportResult("match_detail", "error", error)
        currentDetail = null
        resetMatchTabData()
        stopChatSession(clearMessages = true)
        setState {
            copy(
                loading = false,
                title = "",
                detail = null,
                chatConnectionState = ChatConnectionState.Idle,
                chatMessages = emptyList(),
                liveSources = emptyList(),
                mediaMode = MatchDetailMediaMode.None,
                mediaUrl = "",
                error = error,
            )
        }
    }

    /**
     * The token and the match id must both match, so a newer load of the same match still
     * invalidates older requests.
     */
    private fun isCurrentDetailLoad(requestToken: Long, requestedMatchId: String?): Boolean {
        return requestToken == detailLoadToken && requestedMatchId == currentMatchId
    }

    /**
     * Sends the text and updates the entry with the same id. On success it is marked Sent, gets
     * its server id, and is given the own nickname if its user name is blank. The server id then
     * feeds identityKey when imSequence is 0.
     */
    private fun sendMessage(session: ChatRoomSessionHandle, messageId: String, content: String) {
        viewModelScope.launch {
            when (val result = chatRoomRepository.sendText(session.id, messageId, content)) {
                is AppResult.Success -> {
                    // Ignore results that arrive after the chat session has changed.
                    if (activeChatSession?.id != session.id) return@launch
                    reportResult("send", "success")
                    sendEffect(MatchDetailUiEffect.DismissSoftKeyboard)
                    setState {
                        copy(
                            chatMessages = chatMessages.map { message ->
                                if (message.id == messageId) {
                                    message.copy(
                                        userName = message.userName.ifBlank { ownChatDisplayName() },
                                        serverMessageId = result.value.serverMessageId,
                                        sendStatus = MatchChatSendStatus.Sent,
                                    )
                                } else {
                                    message
                                }
                            },
                        )
                    }
                }

                is AppResult.Failure -> {
                    if (activeChatSession?.id != session.id) return@launch
                    // A mute error triggers a profile reload in the background, and a closed room
                    // marks the detail's chat room as unavailable. Either way the message is
                    // marked Failed.
                    val muted = isTencentImMutedError(result.error)
                    val roomClosed = isUnjoinedAvChatRoomError(result.error)
                    if (muted) {
                        viewModelScope.launch(block = MatchDetailViewModelSendMessageProfileLoader(this@MatchDetailViewModel))
                    }
                    val closedDetail = if (roomClosed) markChatRoomClosed() else null
                    reportResult("send", "error", result.error)
                    setState {
                        copy(
                            detail = closedDetail ?: detail,
                            chatMessages = chatMessages.map { message ->
                                if (message.id == messageId) {
                                    message.copy(sendStatus = MatchChatSendStatus.Failed)
                                } else {
                                    message
                                }
                            },
                        )
                    }
                    val code = when {
                        muted -> MatchDetailToastCode.Muted
                        roomClosed -> MatchDetailToastCode.ChatRoomClosed
                        else -> MatchDetailToastCode.SendFailed
                    }
                    // The raw error text is offered only for generic failures. Mute and
                    // closed-room failures use their own toast text.
                    val error = if (muted || roomClosed) null else result.error
                    sendEffect(MatchDetailUiEffect.ShowToast(code, error?.toChatSendMessageOverride()))
                }
            }
        }
    }

    // Only readable business messages are shown; raw error codes fall back to the default toast text.
    private fun AppError.toChatSendMessageOverride(): String? {
        // A Biz message such as "biz_x" or a blank one gives null, so the default text is used.
        // Other Biz text is shown as it is.
        val message = (this as? AppError.Biz)?.message ?: return null
        if (message.isBlank() || message.startsWith("biz_") || message.startsWith("im_sdk_")) return null
        return message
    }

    /**
     * Matches only this exact Biz message.
     */
    private fun isTencentImMutedError(error: AppError): Boolean =
        (error as? AppError.Biz)?.message == "im_sdk_10017"

    /**
     * Matches when the Biz message contains the phrase in any letter case.
     */
    private fun isUnjoinedAvChatRoomError(error: AppError): Boolean =
        (error as? AppError.Biz)?.message?.contains("unjoined avchatroom", ignoreCase = true) == true

    /**
     * Opens a chat session for the current detail while in the foreground. A realtime room needs
     * timGroupId, and otherwise chatRoomId is needed. Without force, a session already open for
     * the same matchId, timGroupId and roomId is kept.
     */
    private fun openChatIfNeeded(force: Boolean = false) {
        val detail = currentDetail ?: return
        val allowRealtime = detail.chatRoomAvailable
        if (!foreground) return
        if (allowRealtime && detail.timGroupId.isBlank()) return
        if (!allowRealtime && detail.chatRoomId.isBlank()) return
        if (!force) {
            val session = activeChatSession
            if (session?.matchId == detail.id &&
                session?.timGroupId == detail.timGroupId &&
                session?.roomId == detail.chatRoomId
            ) {
                return
            }
        }
        // A new token voids earlier opens. Keys and history are reset, and the draft is cleared
        // while the session connects.
        val token = ++chatOpenToken
        receivedMessageKeys.clear()
        resetChatHistoryPaging(true)
        setState { copy(chatConnectionState = ChatConnectionState.Connecting, draftMessage = "") }
        viewModelScope.launch {
            val request = ChatRoomRequest(detail.id, detail.timGroupId, detail.chatRoomId, allowRealtime)
            when (val result = chatRoomRepository.openSession(request)) {
                is AppResult.Success -> {
                    // The session is kept only if this open is still the latest, the screen is in
                    // the foreground and the detail id is unchanged.
                    if (token == chatOpenToken && foreground && currentDetail?.id == detail.id) {
                        activeChatSession = result.value
                        setState { copy(chatConnectionState = ChatConnectionState.Connected) }
                        chatHistoryPagingController.enter()
                    } else {
                        // The request is stale, so release the session it opened.
                        chatRoomRepository.closeSession(result.value.id)
                    }
                }

                is AppResult.Failure -> {
                    if (token != chatOpenToken) return@launch
                    setState {
                        copy(
                            chatConnectionState = ChatConnectionState.Failed(
                                result.error,
                                if (result.error == AppError.Auth) ChatFailureReason.Auth else ChatFailureReason.Unknown,
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * Bumping the token voids opens in flight. The reference is dropped at once and the session
     * closes asynchronously. With clearMessages false the shown messages stay.
     */
    private fun stopChatSession(clearMessages: Boolean) {
        chatOpenToken += 1L
        val session = activeChatSession
        activeChatSession = null
        receivedMessageKeys.clear()
        resetChatHistoryPaging(clearMessages)
        setState { copy(chatConnectionState = ChatConnectionState.Idle, draftMessage = "") }
        if (session != null) {
            viewModelScope.launch {
                chatRoomRepository.closeSession(session.id)
            }
        }
    }

    /**
     * Result of resolveAutoMediaStart: the mode to start in and the URL to play, which is empty
     * for None.
     */
    private data class AutoMediaStart(
        val mode: MatchDetailMediaMode,
        val url: String,
    )

    /**
     * Handles only the events of the active session. Events that arrive with no session are
     * dropped.
     */
    internal fun onChatRoomEvent(event: ChatRoomEvent) {
        val session = activeChatSession ?: return
        if (event.sessionId != session.id) return
        when (event) {
            is ChatRoomEvent.MessageReceived -> {
                val key = identityKey(event.message)
                // A message whose key is already known is skipped, for example one that arrives
                // both from history and from a push with the same imSequence.
                if (!receivedMessageKeys.add(key)) return
                setState {
                    copy(
                        chatMessages = chatMessages + event.message,
                    )
                }
            }

            is ChatRoomEvent.StateChanged -> {
                // An auth failure drops the session and its messages. A later RetryChat then sees
                // no session and does a forced open.
                val imState = event.state as? ChatConnectionState.Failed
                if (imState?.reason == ChatFailureReason.Auth) {
                    activeChatSession = null
                    receivedMessageKeys.clear()
                    resetChatHistoryPaging(clearMessages = true)
                    setState {
                        copy(
                            chatConnectionState = event.state,
                        )
                    }
                } else {
                    setState {
                        copy(
                            chatConnectionState = event.state,
                        )
                    }
                }
            }
        }
    }

    /**
     * History comes first and current messages override it in place on equal keys. The key set is
     * rebuilt from the merged list, so incoming duplicates are caught against the whole list.
     */
    internal fun applyChatHistoryPagingState(newState: PagedListUiState<MatchChatMessage>) {
        chatHistoryPagingState = newState
        val merged = mergeChatMessages(
            initialMessages = newState.items,
            currentMessages = state.value.chatMessages,
        )
        receivedMessageKeys.clear()
        merged.forEach { receivedMessageKeys.add(identityKey(it)) }
        setState {
            copy(
                chatHistoryLoading = newState.isInitialLoading,
                chatHistoryError = newState.initialError,
                chatHistoryLoadingPrevious = newState.isLoadingMore,
                chatHistoryLoadPreviousError = newState.loadMoreError,
                chatHistoryEndReached = newState.isEndReached,
                chatHistoryPageNum = newState.pageNum,
                chatMessages = merged,
            )
        }
    }

    /**
     * Keeps the local copy and the UI state in step, so the controller's stateProvider sees what
     * the screen shows.
     */
    internal fun applyLiveTimelinePagingState(newState: PagedListUiState<MatchLiveEvent>) {
        liveTimelinePagingState = newState
        setState {
            copy(
                liveTimeline = newState,
            )
        }
    }

    /**
     * Bumping these counters voids stats, record and live tab requests in flight. Media is reset
     * as well, because the detail it played may be gone.
     */
    private fun resetMatchTabData() {
        playerStatsRequestToken += 1
        matchRecordRequestToken += 1
        liveTabRefreshToken += 1
        pendingLiveTimelineRefreshFailureToast = false
        reuseAdmissionPlayerStats = false
        // 清空 Tab 临时状态，并让进行中请求的令牌失效。
        liveTimelinePagingController.replaceState(PagedListUiState(pageSize = 10))
        setState {
            copy(
                playerStatsLoading = false,
                matchRecordLoading = false,
                playerStatsLoaded = false,
                playerStatsError = null,
                playerStatRows = emptyList(),
                liveTabRefreshing = false,
                matchRecordError = null,
                matchRecordGroups = emptyList(),
                mediaMode = MatchDetailMediaMode.None,
                mediaUrl = "",
            )
        }
    }

    /**
     * 按 eventId 去重合并实时事件，同一 eventId 保留后到的条目。
     */
    internal fun mergeLiveTimelineEvents(
        existing: List<MatchLiveEvent>,
        incoming: List<MatchLiveEvent>,
    ): List<MatchLiveEvent> {
        // A later entry wins but keeps the first entry's position: existing [a1, b1] and incoming
        // [b2, c1] give [a1, b2, c1].
        val byEventId = linkedMapOf<String, MatchLiveEvent>()
        (existing + incoming).forEach { event ->
            byEventId[event.id] = event
        }
        return byEventId.values.toList()
    }

    /**
     * Installs a fresh history pager state. With clearMessages false the shown messages and the
     * history flags in the UI state are left alone.
     */
    private fun resetChatHistoryPaging(clearMessages: Boolean) {
        chatHistoryPagingController.replaceState(
            PagedListUiState(pageSize = 50),
        )
        if (clearMessages) {
            receivedMessageKeys.clear()
            setState {
                copy(
                    chatHistoryLoading = false,
                    chatHistoryError = null,
                    chatHistoryLoadingPrevious = false,
                    chatHistoryLoadPreviousError = null,
                    chatHistoryEndReached = false,
                    chatHistoryPageNum = 0,
                    chatMessages = emptyList(),
                )
            }
        }
    }

    /**
     * 向下翻页，直到出现本地可展示消息、明确无更多页，或返回失败。
     */
    internal suspend fun loadDisplayableChatHistoryPage(
        sessionId: Long,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MatchChatMessage>> {
        // Empty pages are skipped while more pages exist. If page 1 comes back empty with hasMore
        // and the server reports pageNum 3, the next request is page max(1, 3) + 1 = 4.
        var page = pageNum
        while (true) {
            when (val result = chatRoomRepository.loadMessageHistoryPage(sessionId = sessionId, pageNum = page, pageSize = pageSize)) {
                is AppResult.Failure -> return result
                is AppResult.Success -> {
                    val value = result.value
                    if (value.items.isNotEmpty() || !value.hasMore) return result
                    val effectivePage = maxOf(page, value.pageNum)
                    page = effectivePage + 1
                }
            }
        }
    }

    /**
     * A later entry with the same identity key replaces the earlier one in place, so current
     * messages override history copies without moving.
     */
    private fun mergeChatMessages(
        initialMessages: List<MatchChatMessage>,
        currentMessages: List<MatchChatMessage>,
    ): List<MatchChatMessage> {
        val merged = linkedMapOf<String, MatchChatMessage>()
        (initialMessages + currentMessages).forEach { message ->
            merged[identityKey(message)] = message
        }
        return merged.values.toList()
    }

    /**
     * imSequence 42 gives "seq:42". With imSequence 0, a null serverMessageId and the id
     * "local_m1_3", the key is "id:local_m1_3".
     */
    private fun identityKey(message: MatchChatMessage): String =
        if (message.imSequence > 0L) {
            "seq:${message.imSequence}"
        } else {
            // 优先用 serverMessageId
            "id:${message.serverMessageId ?: message.id}"
        }

    /**
     * With currentMatchId "m1" and a seed of 2, this returns "local_m1_3".
     */
    private fun nextLocalMessageId(): String {
        localMessageSeed += 1
        return "local_${currentMatchId}_$localMessageSeed"
    }

    /**
     * Ends any live tracking before the view model is cleared, so the viewing time is still
     * reported.
     */
    override fun onCleared() {
        reportLiveExitIfNeeded()
        super.onCleared()
    }

    private fun reportResult(action: String, result: String, error: AppError? = null) {
    }

    /**
     * NO_CHAT_SESSION_ID is the history request key when no session exists.
     * MAX_CHAT_MESSAGE_LENGTH is measured with utf16Length and applied with takeUtf16Text.
     */
    companion object {
        private const val CHAT_HISTORY_PAGE_SIZE = 50
        private const val NO_CHAT_SESSION_ID = -1L
        private const val MAX_CHAT_MESSAGE_LENGTH = 250
    }

}
