/*
 * Converts repository news and schedule data into the player-profile screen's UI models. News
 * summaries become PlayerNewsUi with a resolved cover and a relative time. Schedule months become
 * PlayerScheduleMonthUi rows with normalized dates, clock times, tournament labels and scores.
 * Paged results are mapped item by item while their paging fields are kept, and
 * mergeScheduleMonths folds each newly loaded page into the months already held.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.userFacingBizMessageOrNull
import com.brivirio.billiard.core.data.repository.NewsSummary
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.PlayerScheduleMonth
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import com.brivirio.billiard.core.ui.media.resolveNewsCoverImages
import com.brivirio.billiard.feature.data.R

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

internal fun AppError.toPlayerReservationToastEffect(): PlayerProfileUiEffect.ShowToast =
    PlayerProfileUiEffect.ShowToast(R.string.data_booking_failed, userFacingBizMessageOrNull())

internal fun NewsSummary.toPlayerNewsUi(): PlayerNewsUi {
    val coverImages = covers.resolveNewsCoverImages()
    // The cover falls back from the first resolved cover image, to the validated coverUrl, to an
    // empty string, so coverUrl is never null.
    return PlayerNewsUi(
        id = id,
        title = title,
        coverUrl = coverImages.firstOrNull() ?: RemoteMediaUrls.validatedOrNull(coverUrl) ?: "",
        coverImages = coverImages,
        timeText = publishTime.relativeTime(),
        contentType = contentType,
        commentCount = commentCount,
        readCount = readCount,
    )
}

/**
 * Only a Success has its items mapped; a Failure is returned as it is.
 */
private fun <T, R> AppResult<PagedResult<T>>.mapItems(mapper: (T) -> R): AppResult<PagedResult<R>> =
    when (this) {
        is AppResult.Success -> AppResult.Success(value.mapItems(mapper))
        is AppResult.Failure -> this
    }

/**
 * Only items are transformed; pageNum, pageSize, total and hasMore are copied so paging continues
 * from the same position.
 */
private fun <T, R> PagedResult<T>.mapItems(mapper: (T) -> R): PagedResult<R> =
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
    return byMonth.values.toList()
}

internal fun PlayerScheduleMonth.toPlayerScheduleMonthUi(): PlayerScheduleMonthUi =
    PlayerScheduleMonthUi(
        month = month,
        matches = matches.map { entry ->
            val m = entry.match
            BilliardMatchListItemUiModel(
                id = m.id.ifBlank {
                    listOf(month, entry.dateLabel, m.leftPlayer, m.rightPlayer).joinToString("_")
                },
                date = formatPlayerHistoryDate(entry.dateLabel),
                month = month,
                time = formatPlayerHistoryClock(m.time),
                tournament = listOf(m.series, m.title, m.stage)
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .joinToString(" · "),
                leftName = m.leftPlayer,
                leftAvatar = m.leftAvatarUrl,
                leftInitial = m.leftShortName.ifBlank { m.leftPlayer.take(1) },
                rightName = m.rightPlayer,
                rightAvatar = m.rightAvatarUrl,
                rightInitial = m.rightShortName.ifBlank { m.rightPlayer.take(1) },
                score = if (m.leftScore == null && m.rightScore == null) {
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
    val trimmed = raw.trim()
    if (trimmed.isBlank()) return ""
    // The anchored check runs first, so a bare "3-5" becomes "03-05".
    Regex("""^\d{1,2}-\d{1,2}$""").find(trimmed)?.value?.let { value ->
        val parts = value.split('-')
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
    return trimmed
}

// Normalizes "H:MM" or "H:MM:SS" to "HH:MM"; other text is returned trimmed.
private fun formatPlayerHistoryClock(raw: String): String {
    val trimmed = raw.trim()
    if (trimmed.isBlank()) return ""
    // Seconds are matched but dropped, so "9:05:30" gives "09:05"; the pattern is unanchored, so
    // the first time in the text is used.
    Regex("""(\d{1,2}):(\d{2})(?::\d{2})?""").find(trimmed)?.let { match ->
        return "%02d:%02d".format(match.groupValues[1].toInt(), match.groupValues[2].toInt())
    }
    return trimmed
}
