package com.brivirio.billiard.feature.match.ui.vm

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.analytics.UmengStatusValues
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchPlayerStatComparison
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.launch

class MatchDetailViewModel(
    private val repository: MatchRepository,
) : MviViewModel<MatchDetailUiState, MatchDetailUiEvent, MatchDetailUiEffect>() {
    private var currentMatchId: String = ""
    private var currentDetail: MatchDetail? = null
    private var reservationSubmitting = false
    private var pendingSubscribeHintMatchId: String? = null
    private var autoPlayLive: Boolean = false
    private var autoPlayReplay: Boolean = false
    private var floatingMediaUrl: String = ""
    private var floatingPlaybackRate: Float = 1f
    private var floatingMediaKind: String = ""
    private var livePlayStartedAtElapsed: Long? = null
    private var detailLoadToken: Long = 0L
    private var reuseAdmissionPlayerStats: Boolean = false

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
        if (requestedUrl.isBlank()) {
            // Blank URLs are skipped. When both live and replay are possible, live wins.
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
        // Live channels are searched first, so a URL listed both as live and as replay starts as
        // Live.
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
        // The requested URL matched no listed channel or replay, but it is still played. Only a
        // kind of "replay" (any case) selects Replay; anything else selects Live.
        val mode = if (floatingMediaKind.equals("replay", ignoreCase = true)) {
            MatchDetailMediaMode.Replay
        } else {
            MatchDetailMediaMode.Live
        }
        return AutoMediaStart(mode, normalizeMediaUrl(requestedUrl))
    }

    private fun mediaUrlsEqual(left: String, right: String): Boolean {
        val normalizedLeft = normalizeMediaUrl(left)
        val normalizedRight = normalizeMediaUrl(right)
        // A blank URL never matches anything, not even another blank URL.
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
        // Comparison rows from admission are marked for reuse only when at least one row exists.
        // Otherwise player stats show as loading.
        reuseAdmissionPlayerStats = comparisonRows.isNotEmpty()
        val resolvedMediaStart = resolveAutoMediaStart(
            detail = detail,
            autoPlayLive = autoPlayLive,
            autoPlayReplay = autoPlayReplay,
            floatingMediaUrl = floatingMediaUrl,
            floatingMediaKind = floatingMediaKind,
        )
        val resolvedPlaybackRate = if (resolvedMediaStart.mode == MatchDetailMediaMode.Replay) {
            // Only replay keeps a hand-over rate. A zero or negative rate falls back to 1.
            floatingPlaybackRate.takeIf { it > 0f } ?: 1f
        } else {
            1f
        }
        // The floating hand-over values apply to one publish only and are reset here, so a later
        // reload falls back to the auto-play flags. autoPlayLive is not reset, so live can
        // auto-start again on the next publish.
        autoPlayReplay = false
        floatingMediaUrl = ""
        floatingPlaybackRate = 1f
        floatingMediaKind = ""
        setState {
            copy(
                isLoading = false,
                id = detail.id,
                title = detail.title,
                series = detail.series,
                content = detail.content,
                detail = detail,
                chatMessages = emptyList(),
                chatConnectionState = ChatConnectionState.Idle,
                chatSending = false,
                chatError = null,
                tabsLoading = false,
                tabsError = null,
                tabsLoaded = false,
                selectedTabIndex = 0,
                tabs = emptyList(),
                playerStatsLoading = comparisonRows.isEmpty(),
                playerStatsLoaded = comparisonRows.isNotEmpty(),
                playerStatsError = null,
                liveChannels = detail.liveChannels.filterNot { it.url.isBlank() },
                isMediaPlaying = false,
                mediaMode = resolvedMediaStart.mode,
                mediaUrl = resolvedMediaStart.url,
                isMediaBuffering = false,
                playbackRate = resolvedPlaybackRate,
                mediaRetryCount = 0,
                mediaError = "",
                pendingSeekPositionMs = null,
                playerStats = comparisonRows,
            )
        }
        openChatIfNeeded()
        loadMatchTabs(
            matchId = detail.id.ifBlank { currentMatchId },
            requestToken = detailLoadToken,
            requestedMatchId = currentMatchId,
            preserveTab = preserveTab,
        )
        if (resolvedMediaStart.mode == MatchDetailMediaMode.Live) {
            reportLivePlayStart()
        }
    }

    private fun reportLivePlayStart() {
        // The id falls back to currentMatchId, and no event is sent when both are blank.
        val matchId = currentDetail?.id?.ifBlank { currentMatchId }.orEmpty()
        if (matchId.isBlank()) {
            return
        }
        livePlayStartedAtElapsed = SystemClock.elapsedRealtime()
        UmengTrack.livePlayStart(
            matchId = matchId,
            liveId = matchId,
            eventCanonicalId = currentDetail?.eventCanonicalId?.takeIf { value -> value.isNotBlank() },
        )
    }

    private fun reportLiveExitIfNeeded() {
        val startedAt = livePlayStartedAtElapsed ?: return
        // This is cleared before the id check, so each start yields at most one exit report.
        livePlayStartedAtElapsed = null
        val matchId = currentDetail?.id?.ifBlank { currentMatchId }.orEmpty()
        if (matchId.isBlank()) {
            return
        }
        // elapsedRealtime is not affected by wall-clock changes. For example, 125400 ms elapsed
        // reports 125 seconds, and a negative difference becomes 0.
        val duration = ((SystemClock.elapsedRealtime() - startedAt) / 1000L).toInt().coerceAtLeast(0)
        UmengTrack.liveExit(
            matchId = matchId,
            liveId = matchId,
            eventCanonicalId = currentDetail?.eventCanonicalId?.takeIf { value -> value.isNotBlank() },
            liveDurationSeconds = duration,
        )
    }

    fun reportMatchShare(channel: String) {
        val detail = currentDetail ?: return
        val matchId = detail.id.ifBlank { currentMatchId }
        if (matchId.isBlank() || channel.isBlank()) {
            return
        }
        UmengTrack.matchShare(
            matchId = matchId,
            matchStatus = UmengStatusValues.fromMatchStatusName(detail.status.name),
            eventId = detail.eventCanonicalId.trim().ifBlank { matchId },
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
        // This ignores clicks while a toggle is in flight or a subscribe hint is awaiting a
        // response.
        if (reservationSubmitting || pendingSubscribeHintMatchId != null) return
        val matchId = detail.id.ifBlank { currentMatchId }
        if (matchId.isBlank()) return
        val isReserved = detail.reserved
        // The hint is checked only when reserving, not when cancelling. A null store counts as no
        // hint. A consumed hint replaces the toggle for this click.
        if (!isReserved && RepositoryProvider.subscriptionHintStore?.consumeMatchReservationHint() == true) {
            pendingSubscribeHintMatchId = matchId
            viewModelScope.launch {
                sendEffect(MatchDetailUiEffect.ShowSubscribeHintDialog)
            }
            return
        }
        reservationSubmitting = true
        // The flip is applied to state before the request, so the UI responds at once.
        val predictedDetail = detail.copy(reserved = !isReserved)
        currentDetail = predictedDetail
        setState { copy(detail = predictedDetail) }
        viewModelScope.launch {
            when (val result = repository.toggleMatchReservation(matchId)) {
                is AppResult.Success -> {
                    val reservedAfter = result.value
                    // This copies from currentDetail rather than the captured detail, so other
                    // changes made during the request are kept. The server's value replaces the
                    // predicted one.
                    currentDetail = currentDetail?.copy(reserved = reservedAfter)
                    setState { copy(detail = currentDetail) }
                    sendEffect(
                        MatchDetailUiEffect.ShowToast(
                            if (reservedAfter) MatchDetailToastCode.BookingSuccess else MatchDetailToastCode.BookingCancelled,
                        ),
                    )
                    if (reservedAfter) {
                        reportMatchReserveSuccess(matchId)
                        sendEffect(MatchDetailUiEffect.VibrateReservationSuccess)
                    }
                }

                is AppResult.Failure -> {
                    // This restores the value captured before the click, undoing the optimistic
                    // flip.
                    currentDetail = currentDetail?.copy(reserved = isReserved)
                    setState { copy(detail = currentDetail) }
                    sendEffect(MatchDetailUiEffect.ShowToast(MatchDetailToastCode.BookingFailed))
                }
            }
            reservationSubmitting = false
        }
    }

}
