/*
 * Turns repository tournament summaries into list UI models, splitting the date into month and day
 * text and mapping the status one-to-one. It also converts a list status to its Umeng value and
 * maps the items inside a paged result, copying every paging field unchanged.
 */
@file:JvmName("TournamentListViewModelKt")

package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.analytics.UmengStatusValues
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.TournamentStatus
import com.brivirio.billiard.core.data.repository.TournamentSummary

// Reads the digits as yyyyMMdd or MMdd; month and day drop leading zeros.
private fun String.toTournamentListDateText(): TournamentListDateText {
    // Only digits are kept: " 2024-03-07 " becomes "20240307", which gives month "03" and day
    // "07", shown as "3" and "7".
    val digits = trim().filter(Char::isDigit)
    // Any other digit count, such as 6, or "37" from "3/7", keeps the trimmed original "3/7" as
    // the day and has no month; digits after the eighth are ignored.
    val (monthText, dayText) = when {
        digits.length >= 8 -> digits.substring(4, 6) to digits.substring(6, 8)
        digits.length == 4 -> digits.substring(0, 2) to digits.substring(2, 4)
        else -> null
    } ?: return TournamentListDateText(monthValue = null, dayValue = trim())
    return TournamentListDateText(
        monthValue = monthText.trimStart('0').ifBlank { monthText },
        dayValue = dayText.trimStart('0').ifBlank { dayText },
    )
}


fun TournamentSummary.toTournamentListItemUiModel(): TournamentListItemUiModel {
    val dateText = date.toTournamentListDateText()
    return TournamentListItemUiModel(
        id = id,
        sponsor = sponsor,
        title = title,
        monthValue = dateText.monthValue,
        dayValue = dateText.dayValue,
        startTime = startTime,
        endTime = endTime,
        eventLevel = eventLevel,
        seriesName = seriesName,
        status = when (status) {
            TournamentStatus.InProgress -> TournamentListItemStatus.InProgress
            TournamentStatus.Upcoming -> TournamentListItemStatus.Upcoming
            TournamentStatus.Finished -> TournamentListItemStatus.Finished
        },
        location = location,
        imageUrl = imageUrl,
        openArgs = toTournamentDataArgs(),
    )
}

/**
 * The enum constant's name, such as "InProgress", is what decides the analytics value.
 */
internal fun TournamentListItemStatus.toUmengEventStatus(): String =
    UmengStatusValues.fromTournamentStatusName(name)

/**
 * On success, only the items are transformed and the page number, size, total and hasMore are
 * copied; a failure is returned as it is.
 */
internal inline fun <T, R> AppResult<PagedResult<T>>.mapItems(
    transform: (T) -> R,
): AppResult<PagedResult<R>> = when (this) {
    is AppResult.Success -> AppResult.Success(
        PagedResult(
            items = value.items.map(transform),
            pageNum = value.pageNum,
            pageSize = value.pageSize,
            total = value.total,
            hasMore = value.hasMore,
        ),
    )

    is AppResult.Failure -> this
}
