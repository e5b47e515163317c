/*
 * Turns repository match summaries into list items for the booking reminders screen, and provides
 * stateless helpers that the view model calls for sorting, meta text, score parsing,
 * cancel-failure toasts and today's date key. Every mapped item is marked as followed.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.data.repository.DateCursorPage
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.analytics.UmengStatusValues
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.DefaultDispatcherProvider
import com.brivirio.billiard.core.common.DispatcherProvider
import com.brivirio.billiard.core.data.repository.DateCursorRequest
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchRelativeDate
import com.brivirio.billiard.core.ui.paging.DateCursorPagedListViewModel
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.brivirio.billiard.core.ui.format.buildBilliardMatchDateHeaderUiModel
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.core.data.repository.MatchLiveChannel
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelUiModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val ISO_DATE_PATTERN = "yyyy-MM-dd"

/**
 * Blank fields get placeholders: a blank time shows "--:--", a blank short name falls back to the
 * player's first character, and the score shows "--" unless both sides are present (scores 5 and 3
 * give "5-3").
 */
internal fun MatchSummary.toBookingMatchUiModel(
    dateKey: String,
    dateLabel: String,
    reservationSubmitting: Boolean
): BilliardMatchListItemUiModel {
    // Fall back to the legacy "·"-separated channel string when no structured channels exist
    val channels = liveChannels.takeIf { it.isNotEmpty() } ?: this.channels.toLegacyChannels()
    return BilliardMatchListItemUiModel(
        id = id,
        dateKey = dateKey,
        dateHeaderLabel = dateLabel,
        time = time.ifBlank { "--:--" },
        metaText = buildBookingMetaText(series = series, title = title, stage = stage),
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
        reserved = true,
        reservationSubmitting = reservationSubmitting,
        channels = BilliardMatchChannelUiModel.fromNames(channels.map { it.name }),
        hasLive = hasLive,
        hasReplay = hasReplay,
        liveStarted = liveStarted,
        leftPlayerId = leftPlayerId,
        rightPlayerId = rightPlayerId
    )
}

/**
 * One group per match date, dates ascending and matches by time; a match whose reservation toggle
 * is still running keeps its submitting flag.
 */
internal fun DateCursorPage<MatchSummary>.toGroupedBookingUiModels(
    todayIsoDate: String,
    pendingReservationIds: Set<String>,
): DateCursorPage<BookingDateGroupUiModel> = DateCursorPage(
    items = items.groupBy { it.date }.toSortedMap().map { (date, matches) ->
        val header = buildBilliardMatchDateHeaderUiModel(date, todayIsoDate)
        BookingDateGroupUiModel(
            key = date,
            header = header,
            matches = matches.map { it.toBookingMatchUiModel(date, header.dateText, it.id in pendingReservationIds) }
                .sortedByBookingTime(),
        )
    },
    earlierCursorDate = earlierCursorDate,
    laterCursorDate = laterCursorDate,
)

internal fun List<BilliardMatchListItemUiModel>.sortedByBookingTime(): List<BilliardMatchListItemUiModel> {
    // Times that cannot be parsed sort as Int.MAX_VALUE, so they go last. sortedBy is stable, so
    // items with equal times keep their input order.
    return sortedBy { it.time.toTimeMinutes() ?: Int.MAX_VALUE }
}

/**
 * Accepts only "H:M" with hour 0..23 and minute 0..59. For example, " 09:30 " gives 570, while
 * "24:00", "9:30:00" and "--:--" give null.
 */
private fun String.toTimeMinutes(): Int? {
    val parts = trim().split(":")
    if (parts.size != 2) return null
    val hour = parts[0].toIntOrNull() ?: return null
    val minute = parts[1].toIntOrNull() ?: return null
    if (hour !in 0..23 || minute !in 0..59) return null
    return hour * 60 + minute
}

fun buildBookingMetaText(series: String, title: String, stage: String): String {
    val normalizedSeries = series.trim()
    // Drop a leading series name from the title so it is not repeated in the meta text
    val normalizedTitle = title.trim()
        .removePrefix("$normalizedSeries ·")
        .removePrefix("$normalizedSeries·")
        .trim()
    // Blank parts are dropped and duplicates are removed. Series "Open", title "Open · Final" and
    // stage "Final" yield "Open · Final".
    return listOf(normalizedSeries, normalizedTitle, stage.trim())
        .filter { it.isNotBlank() }
        .distinct()
        .joinToString(" · ")
}

private fun String.toLegacyChannels(): List<MatchLiveChannel> {
    // Each non-blank piece becomes a channel built from its name only, so "A · B ·" gives channels
    // "A" and "B".
    return split("·")
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .map { MatchLiveChannel(name = it) }
}

internal fun AppError.toCancelToastEffect(): MyBookingRemindersUiEffect.ShowToast {
    val bizMessage = userFacingBizMessageOrNull()
    // Auth, network and server errors use the common messages, and any other error uses the
    // booking cancel failure text. The business message, when there is one, goes along as
    // messageOverride.
    val resId = when (this) {
        AppError.Auth -> R.string.common_auth_error
        AppError.Network -> R.string.common_network_error
        AppError.Server -> R.string.common_server_error
        else -> R.string.mine_booking_cancel_failed
    }
    return MyBookingRemindersUiEffect.ShowToast(messageResId = resId, messageOverride = bizMessage)
}

internal fun parseBookingScoreSide(scoreText: String, left: Boolean): Int? {
    // Splits on '-' or ':' and ignores empty and "--" pieces. "5-3" gives 5 or 3, "--" gives null,
    // and "5-x" gives null for the right side.
    val parts = scoreText.split('-', ':').map { it.trim() }.filter { it.isNotEmpty() && it != "--" }
    if (parts.size < 2) return null
    return if (left) parts[0].toIntOrNull() else parts[1].toIntOrNull()
}

internal fun currentIsoDate(): String {
    // Uses a fixed US locale so that the digits stay ASCII, and creates a new formatter on every
    // call.
    return SimpleDateFormat(ISO_DATE_PATTERN, Locale.US).format(Date())
}

class MyBookingRemindersViewModel(
    private val repository: MatchRepository,
    private val todayProvider: () -> String = { currentIsoDate() },
    private val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider
) : DateCursorPagedListViewModel<BookingDateGroupUiModel, MyBookingRemindersUiEvent, MyBookingRemindersUiEffect>() {
    // Ids with a cancel in flight. Entries are added on the main thread and removed when the
    // request completes. Page mapping also receives a copy of this set.
    private val pendingReservationIds = mutableSetOf<String>()

    override fun onEvent(event: MyBookingRemindersUiEvent) {
        when (event) {
            MyBookingRemindersUiEvent.Enter -> enterDateCursorPagedList()
            MyBookingRemindersUiEvent.LoadEarlier -> loadEarlierDateCursorPage()
            MyBookingRemindersUiEvent.LoadLater -> loadLaterDateCursorPage()
            MyBookingRemindersUiEvent.RetryInitial -> retryInitialDateCursorPage()
            MyBookingRemindersUiEvent.RetryEarlier -> retryEarlierDateCursorPage()
            MyBookingRemindersUiEvent.RetryLater -> retryLaterDateCursorPage()
            is MyBookingRemindersUiEvent.MatchClicked -> {
                // The click is reported before navigation, while the match is still in state.
                reportMatchClick(
                    event.matchId,
                    event.hasLive,
                    event.autoPlayReplay
                )
                openMatch(event.matchId, event.hasLive, event.autoPlayReplay)
            }

            is MyBookingRemindersUiEvent.MatchExposed -> reportMatchExposure(
                event.matchId,
                event.exposureDurationSec
            )

            is MyBookingRemindersUiEvent.PlayerClicked -> {
                viewModelScope.launch { sendEffect(MyBookingRemindersUiEffect.OpenPlayerProfile(event.playerId)) }
            }

            is MyBookingRemindersUiEvent.CancelReservationClicked -> cancelReservation(event.matchId)
        }
    }

    override suspend fun loadDateCursorPage(request: DateCursorRequest): AppResult<DateCursorPage<BookingDateGroupUiModel>> =
        when (val result = repository.loadMatchReservationsPage(request)) {
            is AppResult.Success -> {
                // Snapshot the mutable state before switching threads
                val pendingIds = pendingReservationIds.toSet()
                val todayIsoDate = todayProvider()
                // Grouping runs on the default dispatcher. The date and the pending ids are read
                // first, on the calling thread.
                withContext(dispatcherProvider.default) {
                    result.value.toGroupedBookingUiModels(
                        todayIsoDate = todayIsoDate,
                        pendingReservationIds = pendingIds
                    )
                }.let { AppResult.Success(it) }
            }

            is AppResult.Failure -> result
        }

    // Incoming groups go first so earlier pages stay ahead in the merge order. On a duplicate
    // match id, distinctBy keeps the incoming copy.
    override fun mergeEarlierDateCursorItems(
        existing: List<BookingDateGroupUiModel>,
        incoming: List<BookingDateGroupUiModel>
    ): List<BookingDateGroupUiModel> = mergeBookingGroups(incoming + existing)

    // Existing groups go first here, so on a duplicate id the already-shown copy wins.
    override fun mergeLaterDateCursorItems(
        existing: List<BookingDateGroupUiModel>,
        incoming: List<BookingDateGroupUiModel>
    ): List<BookingDateGroupUiModel> = mergeBookingGroups(existing + incoming)

    private fun mergeBookingGroups(orderedGroups: List<BookingDateGroupUiModel>): List<BookingDateGroupUiModel> {
        // Groups with the same key are folded into one entry.
        val merged = linkedMapOf<String, BookingDateGroupUiModel>()
        orderedGroups.forEach { group ->
            val current = merged[group.key]
            merged[group.key] = if (current == null) {
                group.copy(matches = group.matches.distinctBy { it.id }.sortedByBookingTime())
            } else {
                // A header whose relative date is already known is kept. A later group's header
                // only replaces one that is Unknown.
                current.copy(
                    header = current.header.takeIf { header ->
                        header.relativeDate != BilliardMatchRelativeDate.Unknown
                    } ?: group.header,
                    matches = (current.matches + group.matches).distinctBy { it.id }.sortedByBookingTime()
                )
            }
        }
        // Groups are ordered by the string order of their key, whatever order the pages arrived
        // in.
        return merged.values.sortedBy { it.key }
    }

    private fun openMatch(matchId: String, hasLive: Boolean, autoPlayReplay: Boolean = false) {
        // A blank id never opens a detail screen.
        if (matchId.isBlank()) return
        viewModelScope.launch {
            sendEffect(MyBookingRemindersUiEffect.OpenMatchDetail(matchId, hasLive, autoPlayReplay))
        }
    }

    private fun reportMatchClick(matchId: String, hasLive: Boolean, autoPlayReplay: Boolean) {
        // Clicks on matches not in the current state are not reported, but navigation still
        // happens.
        val match = findMatch(matchId) ?: return
        if (autoPlayReplay) {
            UmengTrack.matchVideoClick(
                match.id,
                match.id,
                match.leftPlayerId,
                match.rightPlayerId,
                "reminder_book"
            )
        } else {
            UmengTrack.matchClick(
                match.id,
                UmengStatusValues.fromMatchStatusName(match.status.name),
                match.leftPlayerId,
                match.rightPlayerId,
                match.id,
                match.hasLive.toString(),
                "reminder_book"
            )
        }
    }

    private fun reportMatchExposure(matchId: String, exposureDurationSec: Int) {
        val match = findMatch(matchId) ?: return
        // A match with a blank id yields no exposure event.
        if (match.id.isBlank()) return
        UmengTrack.matchExposure(
            match.id,
            UmengStatusValues.fromMatchStatusName(match.status.name),
            match.leftPlayerId,
            match.rightPlayerId,
            match.id,
            exposureDurationSec,
            parseBookingScoreSide(match.scoreText, true),
            parseBookingScoreSide(match.scoreText, false)
        )
    }

    private fun findMatch(matchId: String): BilliardMatchListItemUiModel? =
        state.value.items.asSequence()
            .flatMap { it.matches.asSequence() }
            .firstOrNull { it.id == matchId }

    private fun cancelReservation(matchId: String) {
        val match = state.value.items.asSequence()
            .flatMap { it.matches.asSequence() }
            .firstOrNull { it.id == matchId }
            ?: return
        // The add fails when a cancel for this id is already running, so repeated taps send only
        // one toggle request. Only upcoming, reserved matches can be cancelled.
        if (match.status != MatchStatus.Upcoming || !match.reserved || !pendingReservationIds.add(matchId)) return
        // Optimistically show the reservation as being cancelled
        replaceMatch(matchId) { it.copy(reserved = false, reservationSubmitting = true) }
        viewModelScope.launch {
            when (val result = repository.toggleMatchReservation(matchId)) {
                is AppResult.Success -> {
                    // The pending id is cleared before the state update so the user can try again
                    // right away.
                    pendingReservationIds.remove(matchId)
                    // The toggle returns the new reserved flag. True means the match is still
                    // reserved, so the row is restored instead of removed.
                    if (result.value) {
                        replaceMatch(matchId) { it.copy(reserved = true, reservationSubmitting = false) }
                        sendEffect(MyBookingRemindersUiEffect.ShowToast(R.string.mine_booking_cancel_no_change))
                    } else {
                        // Removing the last match of a date group also drops that group.
                        removeMatch(matchId)
                        sendEffect(MyBookingRemindersUiEffect.ShowToast(R.string.mine_booking_cancelled))
                    }
                }

                is AppResult.Failure -> {
                    pendingReservationIds.remove(matchId)
                    // On failure the optimistic change is undone and the match shows as reserved
                    // again.
                    replaceMatch(matchId) { it.copy(reserved = true, reservationSubmitting = false) }
                    sendEffect(result.error.toCancelToastEffect())
                }
            }
        }
    }

    private fun replaceMatch(matchId: String, transform: (BilliardMatchListItemUiModel) -> BilliardMatchListItemUiModel) {
        setState {
            copy(items = items.map { group ->
                group.copy(matches = group.matches.map { match ->
                    if (match.id == matchId) transform(match) else match
                })
            })
        }
    }

    private fun removeMatch(matchId: String) {
        setState {
            copy(items = items.mapNotNull { group ->
                val matches = group.matches.filterNot { it.id == matchId }
                if (matches.isEmpty()) null else group.copy(matches = matches)
            })
        }
    }

    companion object {
        /**
         * The factory uses the default today and dispatcher providers.
         */
        fun factory(repository: MatchRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer { MyBookingRemindersViewModel(repository) }
        }
    }
}
