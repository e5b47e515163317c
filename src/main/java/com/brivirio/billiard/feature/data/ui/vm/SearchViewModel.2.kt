/*
 * Converts repository search results into the search screen's UI models and keeps the search
 * history in storage. The mapping extensions turn player, match and news summaries into list
 * items. The private mapItems pair applies a per-item transform to a paged result, leaving paging
 * fields and failures as they are. readHistories and writeHistories share one key scheme: a count
 * key plus one prefixed, index-suffixed string key per entry, capped at MAX_HISTORY_COUNT. Writing
 * clears every slot before storing, so a shorter list never leaves old entries for a later read.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.data.repository.NewsSummary
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.SearchPlayerSummary
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import com.brivirio.billiard.core.ui.media.resolveNewsCoverImages
import com.brivirio.billiard.feature.data.R

/**
 * The toast always uses the booking-failed string, paired with the error's user-facing business
 * message or null when there is none.
 */
internal fun AppError.toSearchReservationToastEffect(): SearchUiEffect.ShowToast {
    return SearchUiEffect.ShowToast(R.string.data_booking_failed, userFacingBizMessageOrNull())
}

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
    return BilliardMatchListItemUiModel(
        matchId = id,
        dateTitle = resolvedDate.ifBlank { "unknown" },
        dateDetail = resolvedDate.ifBlank { "unknown" },
        timeTitle = time.ifBlank { "--:--" },
        eventTitle = listOf(series, title, stage).map { it.trim() }.filter { it.isNotBlank() }.distinct().joinToString(" · "),
        leftPlayer = leftPlayer,
        leftPlayerAvatarUrl = leftAvatarUrl,
        leftShortLabel = leftShortName.ifBlank { leftPlayer.take(1) },
        rightPlayer = rightPlayer,
        rightPlayerAvatarUrl = rightAvatarUrl,
        rightShortLabel = rightShortName.ifBlank { rightPlayer.take(1) },
        score = if (leftScore != null && rightScore != null) "$leftScore-$rightScore" else "--",
        raceLabel = raceFormat,
        status = status,
        isScoreRefreshing = fetchingScore,
        isBooked = reserved,
        channels = BilliardMatchChannelUiModel.fromNames(channelNames),
        hasVideo = hasLive,
        hasReplay = hasReplay,
        isLiveStarted = liveStarted,
        leftPlayerId = leftPlayerId,
        rightPlayerId = rightPlayerId,
    )
}

internal fun NewsSummary.toSearchArticleUi(): SearchArticleUi {
    // The single coverUrl is used only when the normalized list is empty and RemoteMediaUrls
    // accepts it; otherwise the cover is an empty string.
    val normalizedCovers = resolveNewsCoverImages(covers)
    return SearchArticleUi(
        id = id,
        title = title,
        coverUrl = normalizedCovers.firstOrNull() ?: RemoteMediaUrls.validatedOrNull(coverUrl).orEmpty(),
        covers = normalizedCovers,
        publishTime = relativeTime(publishTime),
        contentType = contentType,
        readCount = readCount,
        commentCount = commentCount,
    )
}

/**
 * Paging metadata is copied as is, so total and hasMore still describe the source page.
 */
private fun <D, U> PagedResult<D>.mapItems(transform: (D) -> U): PagedResult<U> =
    PagedResult(
        items = items.map(transform),
        pageNum = pageNum,
        pageSize = pageSize,
        total = total,
        hasMore = hasMore,
    )

private fun <D, U> AppResult<PagedResult<D>>.mapItems(transform: (D) -> U): AppResult<PagedResult<U>> =
    when (this) {
        is AppResult.Success -> AppResult.Success(value.mapItems(transform))
        is AppResult.Failure -> this
    }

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

internal fun writeHistories(storage: StorageService?, histories: List<SearchHistoryUi>) {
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

private const val KEY_HISTORY_COUNT = "data_search_history_count"

private const val KEY_HISTORY_PREFIX = "data_search_history_"

private const val MAX_HISTORY_COUNT = 8

private const val SEARCH_PAGE_SIZE = 10

private const val RECOMMENDATION_PAGE_SIZE = 10

private const val FIRST_PAGE = 1
