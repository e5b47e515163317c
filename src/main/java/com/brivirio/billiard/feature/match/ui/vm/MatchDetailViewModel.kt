package com.brivirio.billiard.feature.match.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.data.repository.ChatRoomRepository
import com.brivirio.billiard.core.data.repository.ChatRoomSessionHandle
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.FakeChatRoomRepository
import com.brivirio.billiard.core.data.repository.FakeConfigRepository
import com.brivirio.billiard.core.data.repository.FakeDataRepository
import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionChecker
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionStore
import java.util.LinkedHashSet
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The Fake repositories are used only when no other instance is passed. The default
 * admissionChecker is built from this same repository and dataRepository.
 */
class MatchDetailViewModel @Inject constructor(
    private val repository: MatchRepository,
    private val chatRoomRepository: ChatRoomRepository = FakeChatRoomRepository(),
    private val dataRepository: DataRepository = FakeDataRepository(),
    private val configRepository: ConfigRepository = FakeConfigRepository(),
    private val admissionChecker: MatchDetailAdmissionChecker = MatchDetailAdmissionChecker(
        matchRepository = repository,
        dataRepository = dataRepository,
    ),
    private val admissionStore: MatchDetailAdmissionStore = MatchDetailAdmissionStore(),
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>(MatchDetailUiState()) {
    /**
     * Stays empty until the first Enter event, and onRetry reloads whatever id is held here.
     */
    private var currentMatchId: String = ""
    private var detailLoadToken: Long = 0L
    private var detailLoadJob: Job? = null
    private var foreground: Boolean = false
    private var currentDetail: MatchDetail? = null
    private val receivedMessageKeys = LinkedHashSet<String>()
    private var localMessageSeed = 0
    private var autoPlayReplay: Boolean = false
    /**
     * Live plays automatically by default and replay does not, until onEnter sets both from the
     * event.
     */
    private var autoPlayLive: Boolean = true
    private var floatingMediaUrl: String = ""
    private var floatingPlaybackRate: Float = 1f
    private var floatingMediaKind: String = ""
    private var activeChatSession: ChatRoomSessionHandle? = null
    private var chatOpenToken: Long = 0L
    private var supportSubmitting: Boolean = false
    private var reservationSubmitting: Boolean = false
    private var pendingSubscribeHintMatchId: String? = null
    private var liveTabRefreshToken: Long = 0L
    private var playerStatsRequestToken: Long = 0L
    private var chatRoomAvailabilityToken: Long = 0L
    private var matchRecordRequestToken: Long = 0L
    private var reuseAdmissionPlayerStats: Boolean = false
    private var pendingLiveTimelineRefreshFailureToast: Boolean = false
    private var livePlayStartedAtElapsed: Long? = null
    /**
     * Lazy, so it is first built on use, after every property below has been initialised. The
     * boundary key is the active session id, or NO_CHAT_SESSION_ID when no session is open. Note
     * that merge passes the current items first and the initial page second.
     */
    private val chatHistoryPagingController by lazy {
        PagedListController(
            scope = viewModelScope,
            state = { chatHistoryPagingState },
            boundary = ChatHistoryBoundaryProvider(this),
            fetcher = ChatHistoryPageFetcher(this),
            currentBoundaryKey = { activeChatSession?.id ?: NO_CHAT_SESSION_ID },
            merge = { initialItems, currentItems -> mergeChatMessages(currentItems, initialItems) },
            pageSize = CHAT_HISTORY_PAGE_SIZE,
        )
    }
    private var chatHistoryPagingState: PagedListUiState<MatchChatMessage> = PagedListUiState(
        pageSize = CHAT_HISTORY_PAGE_SIZE,
    )
    /**
     * The boundary key is currentMatchId, so entering a different match gives the timeline a new
     * boundary. Its page size of 10 must match liveTimelinePagingState below.
     */
    private val liveTimelinePagingController by lazy {
        PagedListController(
            scope = viewModelScope,
            state = { liveTimelinePagingState },
            boundary = LiveTimelineBoundaryProvider(this),
            fetcher = LiveTimelinePageFetcher(this),
            currentBoundaryKey = { currentMatchId },
            merge = LiveTimelineMerge(this),
            retryHandler = LiveTimelineRetryHandler(this),
            pageSize = 10,
        )
    }
    private var liveTimelinePagingState: PagedListUiState<MatchLiveEvent> = PagedListUiState(
        pageSize = 10,
    )

    /**
     * Chat room events are collected for the whole life of viewModelScope, starting before any
     * Enter event arrives.
     */
    init {
        viewModelScope.launch {
            chatRoomRepository.events.collect(::onChatRoomEvent)
        }
    }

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
        // Computed before currentMatchId is overwritten. It is true only when the same match is
        // entered again while a detail is already showing, so the selected tab survives a
        // re-entry.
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
        // If the token was null or consume returned nothing, admittedPayload is null and this
        // becomes a normal load. hasLive stays null when the caller did not say.
        loadAndCheckAdmission(matchId, preserveTab, admittedPayload, hasLive)
    }

    /**
     * Going to the background stops the chat session and drops its messages. Coming back to the
     * foreground reopens the chat when needed.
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
     * Retry reuses the current match id with no admission payload, so it always takes the normal
     * load path. The tab is kept whenever a detail is already on screen.
     */
    private fun onRetry() = loadAndCheckAdmission(currentMatchId, preserveTab = state.value.detail != null)

    companion object {
        private const val CHAT_HISTORY_PAGE_SIZE = 50
        // Stands in as the chat history boundary key while activeChatSession is null.
        private const val NO_CHAT_SESSION_ID = -1L
    }

}
